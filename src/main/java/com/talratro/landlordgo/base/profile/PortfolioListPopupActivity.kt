/*
 * Shows another player's property portfolio as a popup and lets the user open an offer screen for
 * any item in it. onCreate reads a serialized PlayerPortfolio and a player id from the intent
 * (both written by createIntent), binds the portfolio to the view, plays the opening transition,
 * wires the swipe dismissal and reveals the handle after a delay. The close button and back both
 * start hidePortfolio's fade-outs before the activity finishes. A dismiss gesture instead fades
 * the whole frame root and then finishes.
 */
package com.talratro.landlordgo.base.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.ViewIds
import com.talratro.landlordgo.base.animation.AnimationFactory
import com.talratro.landlordgo.base.databinding.PortfolioListPopupBinding
import com.talratro.landlordgo.base.offer.MakePropertyOfferActivity
import com.talratro.landlordgo.base.portfolio.OtherPlayerPortfolioItemViewModel

class PortfolioListPopupActivity : AppCompatActivity() {

    /**
     * The first access calls setContentView, so the layout is attached when
     * populateOtherPlayerPortfolio first reads binding in onCreate.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<PortfolioListPopupBinding>(this, LayoutIds.portfolioListPopup)
    }

    /**
     * This is read on first use, which is the first item tap, from the extra that createIntent
     * stores under PLAYER_ID.
     */
    private val playerId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(PLAYER_ID)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        populateOtherPlayerPortfolio()
        setupPortfolioRoot()
        setupDismissListener()
        showHandleDelayed()
    }

    private fun setupPortfolioRoot() {
        with(binding.otherPlayerPortfolioView) {
            // Selecting the open transition and running it to its end animates the portfolio into
            // view.
            portfolioRoot.setTransition(ViewIds.portfolioOpen)
            portfolioRoot.transitionToEnd()

            shadowView.visibility = View.VISIBLE
            closeButton.setOnClickListener {
                hidePortfolio()
                // hidePortfolio only starts its animations, and finishAfterTransition closes the
                // activity while they run.
                finishAfterTransition()
            }

        }
    }

    private fun setupDismissListener() {
        binding.dismissLayout.setOnDismissListener {
            // The block given to the 100 ms animation hides the frame and finishes the activity.
            AnimationFactory.createAnimation(100L) {
                binding.frameRoot.visibility = View.INVISIBLE
                finish()
            }.run { binding.frameRoot.startAnimation(this) }
        }
    }

    private fun populateOtherPlayerPortfolio() {
        with(binding.otherPlayerPortfolioView) {
            // This view-level handler and each item's own onClick below both lead to
            // showMakeOfferActivity.
            setOnItemClick {
                showMakeOfferActivity(it)
            }
            (intent.getSerializableExtra("model") as? PlayerPortfolio)?.let {
                // Each item is copied with its onClick pointed at this activity's offer launcher,
                // and the portfolio is rebuilt with those copies.
                val portfolioItemViewModels = it.items.map { item ->
                    item.copy(onClick = { viewModel ->
                        showMakeOfferActivity(viewModel)
                    })
                }
                it.copy(items = portfolioItemViewModels)
                    .let { model -> setModel(model) }
            } ?: setModel(null)
        }
    }

    private fun showHandleDelayed() {
        // The handle becomes visible 1000 ms after onCreate.
        Handler().postDelayed({ binding.handle.visibility = View.VISIBLE }, 1000)
    }

    private fun hidePortfolio() {
        val shadowView = binding.otherPlayerPortfolioView.shadowView
        // The shadow fades over 300 ms and the recycler over 400 ms, each set to GONE in its
        // animation block. The handle is hidden at once.
        shadowView.startAnimation(AnimationFactory.createAnimation(300L) {
            shadowView.visibility = View.GONE
        })

        val portfolioRecycler = binding.otherPlayerPortfolioView.portfolioRecycler
        portfolioRecycler.startAnimation(AnimationFactory.createAnimation(400L) {
            portfolioRecycler.visibility = View.GONE
        })

        binding.handle.visibility = View.GONE
    }

    private fun showMakeOfferActivity(itemViewModel: OtherPlayerPortfolioItemViewModel) {
        // This passes the viewed player's id and the tapped item's entry.
        startActivity(MakePropertyOfferActivity.createIntentForPortfolio(this, playerId!!, itemViewModel.entry))
    }

    override fun onBackPressed() {
        // The hide animations start before the default back handling closes the activity.
        hidePortfolio()
        super.onBackPressed()
    }


    companion object {

        private const val PLAYER_ID = "PLAYER_ID"

        /**
         * model may be null, in which case the popup calls setModel(null).
         */
        fun createIntent(context: Context, model: PlayerPortfolio?, playerId: String): Intent {
            return Intent(context, PortfolioListPopupActivity::class.java).apply {
                putExtra("model", model)
                putExtra(PLAYER_ID, playerId)
            }
        }

    }
}
