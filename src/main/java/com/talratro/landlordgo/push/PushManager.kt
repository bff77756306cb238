package com.talratro.landlordgo.push

import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The device's push token, registered with the game server.
 */
@Singleton
class PushManager @Inject constructor(private val service: PushService) {

    /** The device's current token. */
    fun tokens(): Observable<String> = Observable.fromCallable { FirebaseMessaging.getInstance().token }

    fun registerToken(token: String): Completable = service.register(PushRegisterRequest(token))
}
