package com.talratro.landlordgo.push

import io.reactivex.Completable

/**
 * The game server's push registration.
 */
interface PushService {
    fun register(request: PushRegisterRequest): Completable
}
