/*
 * Connects the main screen to the player's profile, the config and special offers. attach stores
 * the view and starts the streams, detach clears them and drops the view, and retry restarts them.
 * A navigation choice is checked against the guest flag before the view is told to move.
 */
package com.talratro.landlordgo.main

import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.navigation.NavDirection
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The main screen's logic: tab changes, level-ups of the player and offers that come due.
 */
class MainPresenter @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val configManager: ConfigManager,
    private val specialOfferRepository: SpecialOfferRepository
) {
    private var view: MainView? = null
    /**
     * clear, unlike dispose, leaves the container usable, so attach after detach and retry can add
     * new subscriptions.
     */
    private val disposables = CompositeDisposable()

    fun attach(view: MainView) {
        this.view = view
        observe()
    }

    fun detach() {
        disposables.clear()
        view = null
    }

    /** Loads again what failed. */
    fun retry() {
        disposables.clear()
        observe()
    }

    /** A guest who picks the marketplace or the leaderboard is reminded to register, and stays. */
    fun onNavigationSelected(direction: NavDirection): Boolean {
        val reminder = when (direction) {
            NavDirection.MARKET -> MainActivity.RegistrationReminder.MARKETPLACE
            NavDirection.LEADER_BOARD -> MainActivity.RegistrationReminder.LEADER_BOARD
            else -> null
        }
        // A profile not loaded yet (null) counts as not a guest, so navigation goes ahead.
        if (reminder != null && profileRepository.current()?.isGuest == true) {
            view?.showRegistrationReminder(reminder)
            return false
        }
        view?.navigateTo(direction)
        return true
    }

    /**
     * Starts three streams: due offers, level rises, and a forced profile load that here only
     * reports errors. For level rises, levels 3, 3, 4 pass distinctUntilChanged as 3, 4, and the
     * sliding buffer yields [3, 4]. Since 4 > 3, the view gets showLevelUp(3, 4, config). A drop
     * such as [5, 4], or the lone final buffer, is filtered out. Because retry subscribes again,
     * the comparison starts over.
     */
    private fun observe() {
        disposables.add(specialOfferRepository.dueOffers()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { view?.showSpecialOffer(it) })
        // Each rise of the player's level, as the profile is loaded again, is celebrated.
        disposables.add(profileRepository.profiles()
            .map { it.level }
            .distinctUntilChanged()
            .buffer(2, 1)
            .filter { it.size == 2 && it[1] > it[0] }
            .flatMapSingle { levels -> configManager.getConfig().map { config -> Triple(levels[0], levels[1], config) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (from, to, config) -> view?.showLevelUp(from, to, config) }, { view?.complain(it) }))
        disposables.add(profileRepository.getProfile(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { view?.complain(it) }))
    }
}
