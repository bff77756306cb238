/*
 * Connects a Unity game to Android Credential Manager sign-in with a Google ID token. Unity calls
 * init once to record the game object that receives messages, then calls signInWithGoogle, which
 * runs signInWithGoogleInternal on an IO coroutine. That method checks Play services, asks for a
 * Google ID credential, and on a GetCredentialException retries once with the account filter
 * turned off; handleSignIn then pulls the token from the response. Every failure inside comes back
 * as an empty string, which the caller turns into a failure message to Unity and the optional
 * callback. Until init has run, all messages to Unity are dropped.
 */
package co.talratro.googlesigninunity

import android.app.Activity
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.PasswordCredential
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is a public top-level constant, so any code in the package can log under the same tag.
 */
const val TAG = "GoogleSignInBridge"

object GoogleSignInBridge {
    private const val GOOGLE_SIGNED_IN_SUCCESS_UNITY_METHOD = "GoogleSignedInSuccess"
    private const val GOOGLE_SIGNED_IN_FAILURE_UNITY_METHOD = "GoogleSignedInFailure"
    /**
     * Only the first init call sets this. Both send methods check isInitialized before reading it,
     * so they never read it while it is still unset.
     */
    private lateinit var unityObjectName: String
    /**
     * Nothing in this object sets this back to false, so a later init with a different object name
     * has no effect.
     */
    private var isInitialized: Boolean = false

    @JvmStatic
    fun init(activity: Activity, unityObjectNameParam: String) {
        Log.i(TAG, "Initializing GoogleSignInBridge...")

        // Returning early keeps the object name from the first call.
        if (isInitialized) {
            Log.w(TAG, "GoogleSignInBridge is already initialized")
            return
        }

        unityObjectName = unityObjectNameParam
        isInitialized = true

        Log.i(TAG, "Initialization finished!")
    }

    /**
     * UnitySendMessage takes one string argument, so a null token reaches Unity as an empty
     * string.
     */
    private fun sendGoogleSignedInSuccessToUnity(idToken: String?) {
        if (!isInitialized) return
        UnityPlayer.UnitySendMessage(
            unityObjectName,
            GOOGLE_SIGNED_IN_SUCCESS_UNITY_METHOD,
            idToken ?: ""
        )
    }

    /**
     * This is internal rather than private, so other code in the module can also report a failure
     * to Unity.
     */
    internal fun sendGoogleSignedInFailureToUnity(errorMessage: String?) {
        if (!isInitialized) return
        UnityPlayer.UnitySendMessage(
            unityObjectName,
            GOOGLE_SIGNED_IN_FAILURE_UNITY_METHOD,
            errorMessage ?: ""
        )
    }

    @JvmStatic
    fun signInWithGoogle(
        clientId: String,
        activity: Activity,
        callback: SignInCallback?,
        excludeNonAuthorisedAccounts: Boolean = true
    ) {
        Log.i(TAG, "launching coroutine in signInWithGoogle...")

        // Each call starts its own coroutine on the IO dispatcher, and nothing here keeps a
        // reference to it or cancels it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.i(
                    TAG,
                    "Calling signInWithGoogleInternal($clientId, $activity, $excludeNonAuthorisedAccounts)"
                )

                // Every failure path inside returns an empty string instead of throwing; an empty
                // token is thrown here as a failure, so it reaches the catch below.
                val idToken =
                    signInWithGoogleInternal(clientId, activity, excludeNonAuthorisedAccounts)
                Log.i(TAG, "After sign in with google internal called")
                // The success message goes to Unity from the IO thread, and only after that is the
                // callback moved to the main thread.
                if(idToken.isNotEmpty())
                    sendGoogleSignedInSuccessToUnity(idToken)
                else
                    throw IllegalStateException("Sign in with google returned no id token!")

                Log.i(TAG, "After send callback to unity")
                withContext(Dispatchers.Main) {
                    callback?.onSuccess()
                }
            } catch (e: Exception) {
                // The message is either the "no id token" text thrown above or the message of any
                // other exception that escaped.
                withContext(Dispatchers.Main) {
                    sendGoogleSignedInFailureToUnity(e.message)
                    callback?.onFailure(e.message ?: "")
                }
            }
        }
    }

    private suspend fun signInWithGoogleInternal(
        clientId: String,
        activity: Activity,
        excludeNonAuthorisedAccounts: Boolean = true
    ): String {
        Log.i(TAG, "SIGNING IN WITH GOOGLE. " +
                "exclude non authorised accounts: $excludeNonAuthorisedAccounts")


        // When the filter is true, only accounts already authorised for this client are offered.
        // Auto-select lets a single matching account be used without a tap.
        val signInWithGoogleOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(excludeNonAuthorisedAccounts)
            .setServerClientId(clientId)
            .setAutoSelectEnabled(true)
            .build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(signInWithGoogleOption)
            .build()


        Log.i(TAG, "CredentialManager.create(context)")

        val credentialManager = CredentialManager.create(activity)

        try {
            Log.i(TAG, "credentialManager.getCredential()")

            // Play services is checked before any credential request is made. Any status other
            // than SUCCESS ends the attempt without calling getCredential.
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(activity)
            if (playServicesStatus != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(playServicesStatus)) {
                    // A dialog needs a Looper, so it is shown on the main thread.
                    withContext(Dispatchers.Main) {
                        googleApiAvailability.getErrorDialog(activity, playServicesStatus, 2404)?.show()
                    }
                } else {
                    Log.e(TAG, "Google play services unavailable!")
                }
                // Even when the resolution dialog is shown, this attempt still counts as failed:
                // the caller sees an empty token and reports "no id token".
                return ""
            } else {
                Log.i(TAG, "Google play services available!")
            }

        // This suspends until the user picks a credential or the request fails. A cancel or a
        // missing credential arrives as a GetCredentialException.
        val result: GetCredentialResponse = credentialManager.getCredential(
            activity,
            request
        )

            Log.i(TAG, "calling handleSignIn($result)")

            val idToken = handleSignIn(result)

            Log.i(TAG, "handleSignIn returned")

            return idToken
        } catch (e: GetCredentialException) {
            Log.e(TAG, "error while getting credentials!", e)
            // Recursion goes at most one level deep. For example, a call with true fails, retries
            // with false, and if that fails too it returns "" here.
            if(excludeNonAuthorisedAccounts == false) {
                Log.e(TAG, "will not try to call signInWithGoogleInternal again")
                return ""
            }

            Log.i(TAG, "will call signInWithGoogleInternal($clientId, $activity, false)")

            return signInWithGoogleInternal(clientId, activity, false) // try it again but including non authorised accounts
        } catch(e: Exception) {
            Log.e(TAG, "Exception while signing in with google: $e")
            return ""
        }
    }

    /**
     * Only a CustomCredential of the Google ID token type yields a non-empty string. Every other
     * branch logs and returns "", so the caller treats it as a failure.
     */
    private fun handleSignIn(result: GetCredentialResponse): String {
        // Handle the successfully returned credential.
        val credential = result.credential

        Log.i(TAG, "Signed in!")
        when (credential) {
            is PublicKeyCredential -> {
                val responseJson = credential.authenticationResponseJson

                Log.i(TAG, "public key credential $responseJson")
                return ""
            }
            is PasswordCredential -> {
                val username = credential.id

                Log.i(TAG, "password credential $username")
                return ""
            }
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        Log.i(TAG, "Got custom credentials of type TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")
                        val googleIdTokenCredential =
                            GoogleIdTokenCredential.createFrom(credential.data)
                        val idToken = googleIdTokenCredential.idToken
                        return idToken
                    } catch (e: GoogleIdTokenParsingException) {
                        Log.e(TAG, "Received an invalid google id token response", e)
                        return ""
                    }
                } else {
                    // Catch any unrecognized custom credential type here.

                    Log.e(TAG, "Unexpected type of credential")
                    return ""
                }
            }
            else -> {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential ${credential.type}")
                return ""
            }
        }
    }
}
