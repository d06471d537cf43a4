package backupmodel

/**
 * A backup file's name and time, as getMostRecentBackup lists it.
 */
data class SizePair(val name: String, val lastModified: Long)
