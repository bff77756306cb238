/*
 * Hand-written bindings for the bank screen, the cash refill dialog, the special-offer bundle
 * popup and the share popup. Each constructor finds its views once by id, and public views are
 * left for the screen to wire. Each settable property (state, specialOffers, model, isLoading)
 * redraws its views in its setter, so assigning it again is how a screen refreshes. The bank's
 * special offers form a list of packs. Each pack row holds its own list of bundle buttons, and
 * clicks go back through the bundle's clickHandler and onSpecialOfferItemBind.
 */
package com.talratro.landlordgo.base.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.bank.UiState
import com.talratro.landlordgo.base.bank.cashrefill.CashRefillModel
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleViewModel
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersViewModel
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.base.util.format.AmountFormatter

class BankBinding(root: View) : ViewDataBinding(root) {
    val bankRoot: View = root
    val dismissLayout: SwipeDismissLayout = root.findViewById(R.id.dismiss_layout)
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val headerImage: View = root.findViewById(R.id.header_image)
    val specialOffersRecycler: RecyclerView = root.findViewById(R.id.special_offers_recycler)
    val coinsStoreList: RecyclerView = root.findViewById(R.id.coins_store_list)
    val watchVideoImage: ImageView = root.findViewById(R.id.watch_video_image)
    val watchVideoButton: Button = root.findViewById(R.id.watch_video_button)
    val influenceBanner: TextView = root.findViewById(R.id.influence_banner)
    val freeInfluenceView: ImageView = root.findViewById(R.id.free_influence_view)
    val claimFreeInfluencesButton: Button = root.findViewById(R.id.claim_free_influences_button)
    val investInfluenceButton: Button = root.findViewById(R.id.invest_influence_button)
    val inviteImg: ImageView = root.findViewById(R.id.invite_img)
    val inviteButton: Button = root.findViewById(R.id.invite_button)
    val refillButton: Button = root.findViewById(R.id.refill_button)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val influenceLoading: ProgressBar = root.findViewById(R.id.influence_loading)

    var retryAdsConfig: Runnable? = null
    var retryInfluenceConfig: Runnable? = null
    /**
     * Called after each pack row is bound, with the row view and its pack, so the screen can add
     * to the row.
     */
    var onSpecialOfferItemBind: ((View, SpecialOffersViewModel) -> Unit)? = null

    var state: UiState? = null
        set(value) {
            field = value
            // Enabled only when canWatchVideo is true; a null state or a null flag disables it.
            watchVideoButton.isEnabled = value?.canWatchVideo == true
            // With a coins reward, the text is bank_free_coins formatted with that amount;
            // otherwise it is bank_watch_video.
            watchVideoButton.text = value?.coinsReward?.let { root.context.getString(R.string.bank_free_coins, it) }
                ?: root.context.getString(R.string.bank_watch_video)
            // Enabled whenever the state carries any influenceState at all.
            claimFreeInfluencesButton.isEnabled = value?.influenceState != null
        }

    var specialOffers: List<SpecialOffersViewModel>? = null
        set(value) {
            field = value
            // A fresh adapter on each assignment redraws every pack, and null shows an empty list.
            specialOffersRecycler.adapter = OffersAdapter(value.orEmpty())
        }

    fun setInfluenceConfigLoading(loading: Boolean) {
        influenceLoading.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Both adapters share this one holder type, because their rows are built in code and read by
     * type or child position rather than by id.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** A special-offers pack a row: its name and its bundles. */
    private inner class OffersAdapter(private val offers: List<SpecialOffersViewModel>) : RecyclerView.Adapter<Holder>() {
        /**
         * Each pack row is a vertical LinearLayout with the name TextView as child 0 and the
         * bundles RecyclerView as child 1. onBindViewHolder reads the children by those positions,
         * so this order must stay.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setTextColor(context.getColor(android.R.color.white)) })
            addView(RecyclerView(context).apply { id = R.id.special_offer_bundles })
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val offer = offers[position]
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).text = offer.name
            (row.getChildAt(1) as RecyclerView).adapter = BundlesAdapter(offer.bundles)
            onSpecialOfferItemBind?.invoke(row, offer)
        }

        override fun getItemCount() = offers.size
    }

    /**
     * Not inner, because it needs nothing from the binding beyond the bundles it is given.
     */
    private class BundlesAdapter(private val bundles: List<SpecialOffersBundleViewModel>) : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(Button(parent.context))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val bundle = bundles[position]
            (holder.itemView as Button).apply {
                // Name and price go on separate lines and a null one is dropped, so name "Starter"
                // with a null price shows just "Starter".
                text = listOfNotNull(bundle.name, bundle.price).joinToString("\n")
                // The tap hands the bundle to its own clickHandler; when it has none, the tap does
                // nothing.
                setOnClickListener { bundle.clickHandler?.invoke(bundle) }
            }
        }

        override fun getItemCount() = bundles.size
    }
}

class CashRefillBinding(root: View) : ViewDataBinding(root) {
    val cashRefillRoot: View = root
    val refillDialog: SwipeDismissLayout = root.findViewById(R.id.refill_dialog)
    val toolbar = AppToolbarBinding(root.findViewById(R.id.toolbar))
    val roundedImage: View = root.findViewById(R.id.rounded_image)
    val refillMinusButton: Button = root.findViewById(R.id.refill_minus_button)
    val refillPlusButton: Button = root.findViewById(R.id.refill_plus_button)
    val refillSeekBar: SeekBar = root.findViewById(R.id.refill_seek_bar)
    val cashAfterRefillValue: TextView = root.findViewById(R.id.cash_after_refill_value)
    val refillButton: Button = root.findViewById(R.id.refill_button)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val refillAmount: TextView = root.findViewById(R.id.refill_amount)

    var model: CashRefillModel? = null
        set(value) {
            field = value
            // With no model, the seek bar's max and progress both fall to 0.
            refillSeekBar.max = value?.maxAmount ?: 0
            refillSeekBar.progress = value?.refillAmount ?: 0
            refillAmount.text = AmountFormatter.formatCoins(value?.refillAmount ?: 0)
            // Blank when the model or its coins is null.
            cashAfterRefillValue.text = value?.coins?.let(AmountFormatter::formatAmount) ?: ""
            // Refill is allowed only for a positive amount with coins present: an amount of 0, or
            // null coins, disables it.
            refillButton.isEnabled = (value?.refillAmount ?: 0) > 0 && value?.coins != null
        }
}

class SpecialOffersBundleBinding(root: View) : ViewDataBinding(root) {
    val bundleRoot: View = root
    val closeButton: Button = root.findViewById(R.id.close_button)
    val buyButton: Button = root.findViewById(R.id.buy_button)
    val fakeCash: View = root.findViewById(R.id.fake_cash)
    val fakeCoins: View = root.findViewById(R.id.fake_coins)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val dismissLayout: SwipeDismissLayout = root.findViewById(R.id.dismiss_layout)
    private val name: TextView = root.findViewById(R.id.bundle_name)
    private val rewards: TextView = root.findViewById(R.id.bundle_rewards)
    private val loading: ProgressBar = root.findViewById(R.id.loading_progress)

    var model: SpecialOffersBundleViewModel? = null
        set(value) {
            field = value
            name.text = value?.name
            // One line each for positive cash, positive coins and a non-empty skills list (joined
            // by each pair's first value). Cash 5000 with coins 0 and no skills leaves only the
            // cash line.
            rewards.text = listOfNotNull(
                value?.cash?.takeIf { it > 0 }?.let { "+" + AmountFormatter.formatAmount(it) },
                value?.coins?.takeIf { it > 0 }?.let { "+" + AmountFormatter.formatCoins(it) },
                value?.skills?.takeIf { it.isNotEmpty() }?.joinToString { it.first }
            ).joinToString("\n")
            buyButton.text = value?.price ?: ""
        }

    var isLoading: Boolean = false
        set(value) {
            field = value
            loading.visibility = if (value) View.VISIBLE else View.GONE
            // The buy button is disabled while the spinner shows, so it can't be tapped again
            // until loading ends.
            buyButton.isEnabled = !value
        }

    /**
     * The dismiss layout is private, so this is the only way a caller can listen for it.
     */
    fun setOnCloseListener(listener: () -> Unit) = dismissLayout.setOnDismissListener(listener)
}

class SharePopupBinding(root: View) : ViewDataBinding(root) {
    val shareRoot: View = root
    val inviteLinkText: TextView = root.findViewById(R.id.invite_link_text)
    val copyLinkButton: Button = root.findViewById(R.id.copy_link_button)
    val shareButton: Button = root.findViewById(R.id.share_button)
    val closeButton: Button = root.findViewById(R.id.close_button)

    fun setInviteLink(link: String) {
        inviteLinkText.text = link
    }
}
