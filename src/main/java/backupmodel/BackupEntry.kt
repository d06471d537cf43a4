package backupmodel

/**
 * A backup file in the chosen folder, as cleanupOldBackups lists it.
 */
data class BackupEntry(val documentId: String, val displayName: String, val lastModified: Long)
