package app.backup

import android.view.View
import app.common.CoroutineDispatchers
import com.google.api.services.drive.model.FileList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R

/**
 * Looks through the listed Drive folders for the one named like the app, which holds the backups.
 * Its id is saved as "driveId", then the last backup date is shown and the progress overlay is
 * hidden.
 */
internal class FindDriveFileCoroutine(
    private val files: Any?,
    private val fragment: BackupFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val folders = (files as? FileList)?.files.orEmpty()
        withContext(CoroutineDispatchers.main()) {
            if (!fragment.isAdded) return@withContext
            val folderName = fragment.getString(R.string.app_name)
            val folder = folders.firstOrNull { it.name == folderName }
            if (folder != null) {
                fragment.prefs?.putString("driveId", folder.id)
            }
            fragment.loadLastBackupDate()
            fragment.binding.progressLayout.visibility = View.GONE
        }
    }
}
