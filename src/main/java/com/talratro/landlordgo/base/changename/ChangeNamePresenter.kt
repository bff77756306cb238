package com.talratro.landlordgo.base.changename

import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.avatar.NameRequest
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.rx.withLoading
import com.talratro.landlordgo.updateprofile.ChangeNameView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The change of name and country: its cost and whether the player can pay it, the bad-word check,
 * and the change itself through the game server, kept in Persistence once done.
 */
class ChangeNamePresenter @Inject constructor(
    private val service: PlayerService,
    private val balanceRepo: BalanceRepository,
    private val profileRepo: ProfileRepository,
    private val persistence: Persistence,
    private val badWords: BadWordsFilter
) {

    /** The screen that shows the server's answers loading and a failed check, where it has one. */
    var view: ChangeNameView? = null

    fun costAndState(): Single<Pair<Int, Boolean>> =
        service.nameChangeCost().flatMap { cost -> balanceRepo.refreshBalance().map { cost to (it.coins >= cost) } }.applySchedulers()
            .withLoading { view?.setLoading(it) }

    fun currentName(): Single<String> = Single.fromCallable { persistence.playerName }

    /** Whether another player already has the name. */
    fun checkAvailability(name: String): Single<Boolean> = service.isNameTaken(NameRequest(name)).applySchedulers()
        .withLoading { view?.setLoading(it) }
        .doOnSubscribe { view?.errorLayout?.setError(null) }
        .doOnError { view?.errorLayout?.setError(it) }

    fun checkBadWords(name: String): Single<Boolean> = Single.fromCallable { badWords.contains(name) }

    fun updateName(name: String) = change(name, null)

    fun updateCountry(countryCode: String) = change(null, countryCode)

    fun updateNameAndCountry(name: String, countryCode: String) = change(name, countryCode)

    private fun change(name: String?, countryCode: String?): Completable = service.changeNameAndCountry(name, countryCode)
        .doOnComplete {
            name?.let { persistence.playerName = it }
            countryCode?.let { persistence.countryCode = it }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun playerProfile(): Single<PlayerProfile> =
        balanceRepo.refreshBalance().flatMap { profileRepo.getProfile(true).firstOrError() }.applySchedulers()
}
