/*
 * Shows each of the player's achievements as one text line in a profile tab, loaded through the
 * achievement repository. The player id is kept in the fragment's arguments, so it survives
 * recreation.
 */
package com.talratro.landlordgo.achievements

import android.os.Bundle
import co.evravan.getrent.R
import com.talratro.landlordgo.base.achievement.AchievementRepository
import com.talratro.landlordgo.base.TabFragment
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The profile's achievements page: each achievement of the player and how far they are in it.
 */
class AchievementsFragment : TabFragment(R.string.profile_achievements_label) {

    @Inject
    lateinit var achievementRepository: AchievementRepository

    /**
     * Asks for all achievements without a refresh, so an already loaded list is reused. An
     * achievement with current 3 and goal 10 reads "<name>: 3/10". A missing player id throws
     * here.
     */
    override fun lines(): Observable<List<String>> =
        achievementRepository.achievements(requireArguments().getString(PLAYER_ID)!!, false, false)
            .map { response -> response.list.map { "${it.name}: ${it.current}/${it.goal}" } }

    companion object {
        private const val PLAYER_ID = "player_id"

        /**
         * Use this instead of the constructor, because without the argument lines() fails on
         * requireArguments or the !!.
         */
        fun newInstance(playerId: String) = AchievementsFragment().apply { arguments = Bundle().apply { putString(PLAYER_ID, playerId) } }
    }
}
