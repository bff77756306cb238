// Stand-in for the Google account provider of androidx.credentials (credentials-play-services-auth,
// which signs in through Google's servers and is not rebuilt). It answers a Google ID request from
// the device's Google accounts (AccountManager, type "com.google"): with the authorised-accounts
// filter on, only accounts that already signed in to this app count; an account that signs in is
// authorised from then on. The ID token is an unsigned JWT naming the account and the client id.
package androidx.credentials.playservices

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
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

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {

    private val authorised = context.getSharedPreferences("google_accounts_authorised", Context.MODE_PRIVATE)

    /**
     * Always true in this stub, whereas the library's provider reports whether Google Play
     * services is available on the device.
     */
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = AccountManager.get(context).getAccountsByType("com.google")
            .firstOrNull { option != null && (!option.filterByAuthorizedAccounts || authorised.contains(it.name)) }
        if (option == null || account == null) {
            executor.execute { callback.onError(NoCredentialException("No Google account to sign in with")) }
            return
        }
        authorised.edit().putBoolean(account.name, true).apply()
        val credential = GoogleIdTokenCredential.Builder()
            .setId(account.name)
            .setIdToken(idToken(account.name, option.serverClientId))
            .build()
        executor.execute {
            callback.onResult(GetCredentialResponse(CustomCredential(credential.type, credential.data)))
        }
    }

    private fun idToken(email: String, clientId: String): String {
        fun part(json: JSONObject) =
            Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        val payload = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", clientId)
            .put("sub", Integer.toUnsignedString(email.hashCode()))
            .put("email", email)
            .put("iat", System.currentTimeMillis() / 1000)
        // The header names alg none and the signature part is left empty, so unlike an ID token
        // issued by Google this one carries no signature to verify.
        return part(JSONObject().put("alg", "none")) + "." + part(payload) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        // Every create request fails in this stub, whereas the library's provider handles password
        // and passkey creation.
        executor.execute { callback.onError(CreateCredentialUnsupportedException()) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        authorised.edit().clear().apply()
        executor.execute { callback.onResult(null) }
    }
}
