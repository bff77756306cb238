/*
 * Shows the global leaderboard as text lines. The single LeaderboardService load becomes one line
 * per ranking entry, handed to TabFragment as an Observable.
 */
package com.talratro.landlordgo.leaderboard

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.leaderboard.Leaderboard
import com.talratro.landlordgo.base.leaderboard.LeaderboardService
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The leaderboard tab: the world's ranking, each player with their score.
 */
class LeaderboardFragment : TabFragment(R.string.bottom_navigation_leaderboard_label) {

    @Inject
    lateinit var service: LeaderboardService

    /**
     * Rank 3 with score 1200 gives "3. <name> 1200".
     */
    override fun lines(): Observable<List<String>> = service.leaderboard(Leaderboard.TYPE_GLOBAL).map { board ->
        board.ranking.map { "${it.rank}. ${it.player.name} ${it.score}" }
    }.toObservable()

    companion object {
        fun newInstance() = LeaderboardFragment()
    }
}
