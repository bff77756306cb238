/*
 * Binds the level-up screen. Setting a level-up model writes the new level and rebuilds the
 * rewards list with a fresh adapter. The claim flag locks both the claim button and the confetti
 * view. Nested bindings wrap the included toolbar and avatar, and the avatar binding toggles its
 * own spinner.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.base.databinding.AppToolbarBinding
import com.talratro.landlordgo.base.levelup.LevelUpModel
import com.talratro.landlordgo.base.rewards.Reward
import com.talratro.landlordgo.base.typewriter.TypeWriter
import androidx.databinding.ViewDataBinding
import nl.dionsegijn.konfetti.KonfettiView

class ActivityLevelUpBinding(root: View) : ViewDataBinding(root) {
    val levelUpTitle: TypeWriter = root.findViewById(R.id.level_up_title)
    val rewardsList: RecyclerView = root.findViewById(R.id.rewards_list)
    val claimButton: Button = root.findViewById(R.id.claim_button)
    val konfettiView: KonfettiView = root.findViewById(R.id.konfetti_view)
    val flare: View = root.findViewById(R.id.flare)
    val motionLayout: View = root.findViewById(R.id.motion_layout)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    val appToolbar = AppToolbarBinding(root.findViewById(R.id.app_toolbar))
    val playerAvatar = PlayerAvatarBinding(root.findViewById(R.id.player_avatar))
    private val levelText: TextView = root.findViewById(R.id.level_text)

    /**
     * A null model leaves the level text empty and the list without rows; each assignment replaces
     * the adapter instead of updating the existing one.
     */
    var levelUpModel: LevelUpModel? = null
        set(value) {
            field = value
            levelText.text = value?.toLevel?.toString() ?: ""
            rewardsList.adapter = RewardsAdapter(value?.rewards.orEmpty())
        }

    /** Set once the reward is being claimed, so it can be claimed only once. */
    var claimEnabled: Boolean = false
        set(value) {
            field = value
            // The flag works inverted: true disables the button and stops the confetti view from
            // taking clicks, and false enables both.
            claimButton.isEnabled = !value
            konfettiView.isClickable = !value
        }

    /**
     * Each row is the root view of item_reward, cast to TextView, so that layout must have a
     * TextView at its root.
     */
    private class RewardsAdapter(private val rewards: List<Reward>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            android.view.LayoutInflater.from(parent.context).inflate(R.layout.item_reward, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A coin reward shows its amount with a plus sign, so 50 shows as "+50"; any other
            // type shows its feature text.
            val reward = rewards[position]
            (holder.itemView as TextView).text =
                if (reward.type == Reward.TYPE_COINS) "+${reward.amount}" else reward.feature
        }

        override fun getItemCount() = rewards.size
    }
}

/** The player's avatar with a loading spinner (layout player_avatar). */
class PlayerAvatarBinding(root: View) : ViewDataBinding(root) {
    private val progress: ProgressBar = root.findViewById(R.id.avatar_progress)

    var isLoading: Boolean = false
        set(value) {
            field = value
            // Only the spinner's visibility changes; the avatar itself is left alone.
            progress.visibility = if (value) View.VISIBLE else View.GONE
        }
}
