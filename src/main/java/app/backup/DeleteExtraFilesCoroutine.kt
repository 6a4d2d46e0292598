package app.backup

import android.util.Log
import app.history2.FileMetadata
import kotlinx.coroutines.CoroutineScope

/**
 * Deletes from Drive the backups the restore list never shows: the list keeps the five newest, so
 * every backup after the fifth of the newest-first list is removed.
 */
internal class DeleteExtraFilesCoroutine(
    private val backups: ArrayList<Any>,
    private val fragment: BackupFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        backups.filterIsInstance<FileMetadata>()
            .sortedWith(DriveFileComparator())
            .drop(5)
            .forEach { backup ->
                val task = fragment.driveServiceHelper.deleteFile(backup.fileId)
                if (!task.isSuccessful) {
                    Log.d("BackupAndRestoreActivity", "deleteFile ${backup.fileName}: ${task.exception?.localizedMessage}")
                }
            }
    }
}
