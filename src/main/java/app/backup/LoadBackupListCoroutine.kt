package app.backup

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.CoroutineDispatchers
import com.google.api.services.drive.model.FileList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Lists the backups in the saved Drive folder into backupData, newest first, and shows them in the
 * restore dialog; a failed listing shows the dialog's empty state.
 */
internal class LoadBackupListCoroutine(
    private val fragment: BackupFragment,
    private val folderId: String,
    private val backupData: ArrayList<Any>,
    private val backupList: RecyclerView,
    private val progress: ProgressBar,
    private val noBackup: TextView,
    private val restore: Button,
    private val cancel: Button
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // DriveFileStore runs the request on this thread and hands back a finished task.
        val task = fragment.driveServiceHelper.listFiles(folderId)
        val backups = if (task.isSuccessful) fragment.mapDriveFilesToBackups(task.result as FileList) else null
        withContext(CoroutineDispatchers.main()) {
            if (backups == null) {
                fragment.showNoBackupState(backupList, progress, noBackup, restore, cancel)
            } else {
                backupData.clear()
                backupData.addAll(backups)
                fragment.showBackupList(backupData, backupList, progress, noBackup, restore, cancel)
            }
        }
    }
}
