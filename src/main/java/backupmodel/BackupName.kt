package backupmodel

/**
 * A backup file's name and time, as getMostRecentBackup lists it.
 */
data class BackupName(val name: String, val lastModified: Long)
