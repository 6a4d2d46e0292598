package app.backup

import kotlinx.coroutines.CoroutineScope

/**
 * Brings the backup screen's Drive state up to date once the Drive service is built. Runs on the
 * main dispatcher.
 */
internal class RefreshCoroutine(private val fragment: BackupFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.isAdded) {
            fragment.refreshDriveBackupStatus()
        }
    }
}
