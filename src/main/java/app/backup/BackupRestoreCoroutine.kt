package app.backup

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import app.alarm.AppSettings
import app.common.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Restores the backup chosen in the dialog (its Drive file id is BackupFragment.userEmail, its
 * name userName): downloads it, closes the open database, copies the download over the database
 * file and shows the "restored" dialog, which restarts the app's main screen. An empty list means
 * there was nothing to choose, and nothing is restored.
 */
internal class BackupRestoreCoroutine(
    private val selected: ArrayList<Any>,
    private val fragment: BackupFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val fileId = BackupFragment.userEmail
        if (selected.isEmpty() || fileId.isEmpty() || !fragment.isAdded) {
            AppSettings.adsDisabled = false
            return
        }
        val activity = fragment.requireActivity()
        withContext(CoroutineDispatchers.main()) {
            fragment.binding.progressLayout.visibility = View.VISIBLE
        }

        val download = fragment.driveServiceHelper.downloadFile(activity, fileId)
        if (!download.isSuccessful) {
            Log.d("BackupAndRestoreActivity", "restore: ${download.exception?.localizedMessage}")
            showRestoreFailed(activity)
            return
        }

        fragment.removeAllData()
        // The open connection is closed first, so the next getInstance opens the copied file.
        SelneRexRoomDB.resetDatabase()
        if (!fragment.moveDatabaseFile()) {
            showRestoreFailed(activity)
            return
        }

        withContext(CoroutineDispatchers.main()) {
            if (fragment.isAdded) {
                fragment.showRestoreDialog(activity.getString(R.string.restored), BackupFragment.userName, activity)
            }
        }
    }

    /** A failed download or copy: the progress closes and "restore failed" shows. */
    private suspend fun showRestoreFailed(activity: Activity) = withContext(CoroutineDispatchers.main()) {
        AppSettings.adsDisabled = false
        if (fragment.isAdded) {
            fragment.binding.progressLayout.visibility = View.GONE
            Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
