/*
 * Two fragments make up a case's claim screen: first the closed case, then its rewards. Each reads
 * what it shows from the argument Bundle that its newInstance fills, so it must be built through
 * newInstance, because requireArguments throws when no arguments are set. Neither fragment handles
 * a click itself. Each casts its host activity to a listener interface and does nothing if the
 * host does not implement it, so the host drives the step from case to rewards to claim.
 */
package com.talratro.landlordgo.base.cases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.util.formatAsTitle

/** The closed case, of its rarity; opening it shows its rewards. */
class ClaimChestFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.claim_chest, container, false).apply {
            val rarity = requireArguments().getSerializable(RARITY) as CaseRarity
            // The enum name is lowercased before it goes to formatAsTitle.
            findViewById<TextView>(R.id.chest_rarity).text = formatAsTitle(rarity.name.lowercase())
            findViewById<Button>(R.id.open_chest_button).setOnClickListener {
                (activity as? ClaimCaseView)?.updateRewardOverlay()
            }
        }

    companion object {
        private const val RARITY = "rarity"

        fun newInstance(rewards: List<RewardViewModel>, rarity: CaseRarity) =
            ClaimChestFragment().apply { arguments = Bundle().apply { putSerializable(RARITY, rarity) } }
    }
}

/** The rewards of the opened case, claimed with one button. */
class RewardOverlayFragment : Fragment() {

    interface RewardOverlayListener {
        fun onClaimClicked(fromView: View?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.reward_overlay, container, false).apply {
            @Suppress("UNCHECKED_CAST")
            val rewards = requireArguments().getSerializable(REWARDS) as List<RewardViewModel>
            // Each reward becomes one line, so a reward of value 500 and type "Cash" reads "+500
            // cash".
            findViewById<TextView>(R.id.reward_list).text =
                rewards.joinToString("\n") { "+${it.reward.rewardValue} ${it.reward.rewardType.lowercase()}" }
            val claim = findViewById<Button>(R.id.claim_button)
            // The button itself is passed on as the view the claim came from.
            claim.setOnClickListener { (activity as? RewardOverlayListener)?.onClaimClicked(claim) }
        }

    companion object {
        private const val REWARDS = "rewards"

        /**
         * The list is copied into an ArrayList because putSerializable needs a Serializable, and a
         * plain Kotlin List type is not one. RewardViewModel is Serializable for the same reason.
         */
        fun newInstance(rewards: List<RewardViewModel>) =
            RewardOverlayFragment().apply { arguments = Bundle().apply { putSerializable(REWARDS, ArrayList(rewards)) } }
    }
}
