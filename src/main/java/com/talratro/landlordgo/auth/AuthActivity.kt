/*
 * Signs the player in with Google in three steps. A tap on the button asks the Credential Manager
 * for a Google ID token, and the token is then sent to the game server through AuthService. The
 * player id from the reply is saved in Persistence before the screen closes. Any failure along the
 * way shows the same toast and leaves the screen open for another try. This covers a credential
 * error, a server error, or a reply with no player id.
 */
package com.talratro.landlordgo.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import co.evravan.getrent.R
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.talratro.landlordgo.base.persistence.Persistence
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Signs the guest player in with a Google account, so that their progress is kept.
 */
class AuthActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var authService: AuthService

    @Inject
    lateinit var persistence: Persistence

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        findViewById<Button>(R.id.google_sign_in_button).setOnClickListener { signIn() }
    }

    override fun onDestroy() {
        // Disposing stops a pending verification from calling back into a destroyed screen.
        disposables.dispose()
        super.onDestroy()
    }

    private fun signIn() {
        // Passing false offers every Google account on the device, not only those already
        // authorized. The server client id makes the game server the audience of the token.
        val option = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(getString(R.string.server_client_id))
            .build()
        // Results arrive on the main executor, so verify and failed both run on the UI thread.
        CredentialManager.create(this).getCredentialAsync(
            this,
            GetCredentialRequest.Builder().addCredentialOption(option).build(),
            null,
            ContextCompat.getMainExecutor(this),
            object : CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
                override fun onResult(result: GetCredentialResponse) =
                    verify(GoogleIdTokenCredential.createFrom(result.credential.data).idToken)

                override fun onError(e: GetCredentialException) = failed()
            }
        )
    }

    private fun verify(idToken: String) {
        // The server call runs on the io scheduler, and its result is observed on the main thread,
        // where the toast and finish must run.
        disposables.add(authService.verifyToken(idToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ verification ->
                val playerId = verification.result?.playerId
                // A successful reply with no result or no player id is treated as a failure.
                if (playerId == null) failed() else {
                    persistence.playerId = playerId
                    // The id is stored before finishing, so it is already saved when the screen
                    // closes.
                    finish()
                }
            }, { failed() }))
    }

    private fun failed() = Toast.makeText(this, R.string.auth_failed, Toast.LENGTH_LONG).show()

    companion object {
        fun createIntent(context: Context) = Intent(context, AuthActivity::class.java)
    }
}
