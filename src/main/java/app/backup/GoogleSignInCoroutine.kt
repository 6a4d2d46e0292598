package app.backup

import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import kotlinx.coroutines.CoroutineScope

/**
 * Asks the credential manager for a Google account and hands the answer to the backup screen.
 * A cancelled or failed request leaves the screen signed out.
 */
internal class GoogleSignInCoroutine(
    private val credentialManager: CredentialManager,
    private val fragment: BackupFragment,
    private val request: GetCredentialRequest
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) return
        try {
            val response = credentialManager.getCredential(fragment.requireActivity(), request)
            fragment.handleSignInCredential(response)
        } catch (e: GetCredentialException) {
            Log.d("BackupAndRestoreActivity", "signIn: ${e.type} ${e.localizedMessage}")
        }
    }
}
