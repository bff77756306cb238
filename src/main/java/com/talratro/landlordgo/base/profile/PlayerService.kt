package com.talratro.landlordgo.base.profile

import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.avatar.NameRequest
import com.talratro.landlordgo.base.avatar.PlayerProfileUpdateWithAvatar
import io.reactivex.Completable
import io.reactivex.Single

/**
 * The game server's player calls.
 */
interface PlayerService {
    fun profile(): Single<PlayerProfile>

    /** Another player's profile. */
    fun profile(playerId: String): Single<PlayerProfile>

    /** Whether another player already has the name. */
    fun isNameTaken(request: NameRequest): Single<Boolean>

    /** Sets the player's name, country and avatar; a taken name is refused. */
    fun updateProfile(request: PlayerProfileUpdateWithAvatar): Completable

    /** The coins the next change of name costs. */
    fun nameChangeCost(): Single<Int>

    /** Changes the name, the country (a country code), or both; a taken name is refused. */
    fun changeNameAndCountry(name: String?, countryCode: String?): Completable
}
