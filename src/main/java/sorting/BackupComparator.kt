package sorting

import backupmodel.BackupEntry
import backupmodel.SizePair

/**
 * Orders backups newest first: case 1 compares [SizePair]s, case 2 [BackupEntry]s.
 */
class BackupComparator(private val case: Int) : Comparator<Any> {

    override fun compare(a: Any, b: Any): Int = when (case) {
        1 -> (b as SizePair).lastModified.compareTo((a as SizePair).lastModified)
        else -> (b as BackupEntry).lastModified.compareTo((a as BackupEntry).lastModified)
    }
}
