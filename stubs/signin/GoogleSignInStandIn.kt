// Stand-in for Google sign-in through Credential Manager (credentials-play-services-auth, which needs
// Google Play services): a CredentialProvider that answers a GetGoogleIdOption with a Google ID token
// credential for the first Google account on the device (AccountManager, type "com.google"). The
// manifest names it under the same meta-data key as the real provider, so CredentialManager finds it.
package signin

import android.accounts.AccountManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.concurrent.Executor

class GoogleSignInStandIn(private val context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context, request: GetCredentialRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
        if (option == null || account == null) {
            executor.execute { callback.onError(NoCredentialException("No Google account on this device")) }
            return
        }
        // An unsigned ID token carrying what the real one would: the account, the audience and the nonce.
        val claims = JSONObject().put("sub", account.name).put("email", account.name)
            .put("aud", option.serverClientId).put("nonce", option.nonce)
        val token = listOf("""{"alg":"none"}""", claims.toString())
            .joinToString(".", postfix = ".") { Base64.encodeToString(it.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) }
        val credential = GoogleIdTokenCredential.Builder().setId(account.name).setIdToken(token).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context, request: CreateCredentialRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Google sign-in only reads credentials")) }
    }

    // Nothing is kept between requests, so there is no state to clear.
    override fun onClearCredential(
        request: ClearCredentialStateRequest, cancellationSignal: CancellationSignal?,
        executor: Executor, callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    /** The manifest entry that carries the provider's name, as CredentialManager looks providers up. */
    class MetadataHolder : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }
}
