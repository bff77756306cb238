package com.talratro.landlordgo.auth

import com.talratro.landlordgo.base.model.auth.AuthTokenVerification
import io.reactivex.Single

/**
 * The game server's sign-in: it checks a Google ID token and links the player to that account.
 */
interface AuthService {
    fun verifyToken(idToken: String): Single<AuthTokenVerification>
}
