package co.talratro.googlesigninunity

/**
 * onSuccess runs on the main thread once the sign-in result has been sent to Unity, even if that
 * result is empty.
 */
interface SignInCallback {
    fun onSuccess()
    fun onFailure(errorMessage: String)
}
