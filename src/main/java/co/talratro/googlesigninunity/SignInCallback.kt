package co.talratro.googlesigninunity

/**
 * onSuccess runs on the main thread once the ID token has been sent to Unity; onFailure runs
 * when sign-in gave no token.
 */
interface SignInCallback {
    fun onSuccess()
    fun onFailure(errorMessage: String)
}
