/*
 * Builds the profile lines for TabFragment from one of two sources: a one-off PlayerService fetch
 * for the id passed in, or ProfileRepository.getProfile(false) when no id is given.
 */
package com.talratro.landlordgo.profile

import android.os.Bundle
import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.profile.PlayerService
import com.talratro.landlordgo.base.profile.ProfileRepository
import io.reactivex.Observable
import java.util.Locale
import javax.inject.Inject

/**
 * The profile's details page: the player's name, level, empire value and country; with no player
 * id, the player's own.
 */
class ProfileDetailsFragment : TabFragment(R.string.profile_details_label) {

    @Inject
    lateinit var profileRepository: ProfileRepository

    @Inject
    lateinit var playerService: PlayerService

    /**
     * listOfNotNull drops the name or the country when absent, so there are one to three lines. A
     * country code such as DE becomes its country name in the device's default locale, Germany in
     * English.
     */
    override fun lines(): Observable<List<String>> =
        (arguments?.getString(PLAYER_ID)?.let { playerService.profile(it).toObservable() } ?: profileRepository.getProfile(false))
            .map { profile ->
                listOfNotNull(
                    profile.name,
                    getString(R.string.profile_details, profile.level, profile.empireValueText),
                    profile.countryCode?.let { Locale("", it).displayCountry }
                )
            }

    companion object {
        private const val PLAYER_ID = "player_id"

        fun newInstance(playerId: String?) = ProfileDetailsFragment().apply { arguments = Bundle().apply { putString(PLAYER_ID, playerId) } }
    }
}
