/*
 * The two tabs of the sell screen share one base class. It inflates the same layout, holds
 * subscriptions that are cleared with the view, shows errors, and ends the activity with RESULT_OK
 * and a SellResult of the shares the player keeps. Each tab reads its Serializable args under
 * ARGS, put there by its newInstance, and fills the text and button in onViewCreated. A tap
 * disables the button and calls the server, and a failure enables it again and shows the error
 * screen. The bank sale updates the balance and animates the cash before finishing, and the
 * auction finishes with 0 shares left.
 */
package com.talratro.landlordgo.base.sellproperty

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.animation.CashAnimator
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.marketplace.CreateAuctionRequest
import com.talratro.landlordgo.base.marketplace.MarketplaceService
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.portfolio.PortfolioService
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.util.format.AmountFormatter
import dagger.android.support.DaggerFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** A tab of the sell screen: a line of what it offers and one button; it ends the screen with the shares left. */
abstract class SellTabFragment : DaggerFragment(), ErrorScreenHandler {

    protected val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sell_tab, container, false)

    /**
     * The caller reads the shares left from the SellResult under RESULT; nothing happens once the
     * fragment has no activity.
     */
    protected fun finishWith(sharesLeft: Int) {
        activity?.apply {
            setResult(Activity.RESULT_OK, Intent().putExtra(RESULT, SellPropertyActivity.SellResult(sharesLeft)))
            finish()
        }
    }

    /**
     * The retry action is empty, so trying again is left to the button that the failure enables
     * again.
     */
    protected fun complain(error: Throwable) = showErrorScreen(error, requireView(), {}, parentFragmentManager)

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        /**
         * Key of the SellResult extra in the activity's result intent.
         */
        const val RESULT = "sell_result"
        /**
         * Key under which newInstance stores each tab's Serializable args.
         */
        const val ARGS = "args"
    }
}

/** Sells the shares to the bank at their value less the tax. */
class SellToBankFragment : SellTabFragment() {

    @Inject
    lateinit var service: PortfolioService

    @Inject
    lateinit var balanceRepo: BalanceRepository

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments().getSerializable(ARGS) as SellToBankArgs
        // The cash shown comes from args.cash, already moved by the trend and reduced by the tax.
        // For example, 10 shares at a share value of 100, with no trend and a 10 percent tax, give
        // 10*100*1*90/100 = 900.
        view.findViewById<TextView>(R.id.sell_text).text =
            getString(R.string.sell_to_bank_text, args.shares, AmountFormatter.formatAmount(args.cash), args.taxPercent)
        val button = view.findViewById<Button>(R.id.sell_button)
        button.setText(R.string.title_sell_property_to_bank)
        button.setOnClickListener {
            button.isEnabled = false
            // The balance comes from the server's reply, while the animation shows the locally
            // computed args.cash. The screen ends only once the animation finishes, keeping the
            // entry's shares minus those sold: 12 owned and 5 sold leaves 7.
            disposables.add(service.sellProperty(SellPropertyRequest(args.entry.venueId, args.shares)).applySchedulers().subscribe({
                balanceRepo.updateBalance(it.balance)
                (activity as CashAnimator.Listener).animateBalanceChange(args.cash, button) { finishWith(args.entry.shares - args.shares) }
            }, { button.isEnabled = true; complain(it) }))
        }
    }

    companion object {
        fun newInstance(args: SellToBankArgs) = SellToBankFragment().apply { arguments = Bundle().apply { putSerializable(ARGS, args) } }
    }
}

/** Puts the shares up for auction once the marketplace is open to the player. */
class AuctionFragment : SellTabFragment() {

    @Inject
    lateinit var service: MarketplaceService

    @Inject
    lateinit var persistence: Persistence

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments().getSerializable(ARGS) as AuctionArgs
        val text = view.findViewById<TextView>(R.id.sell_text)
        val button = view.findViewById<Button>(R.id.sell_button)
        button.setText(R.string.title_put_property_on_auction)
        // Open when showUnlock or auctionEnabled is set; otherwise the text names the level needed
        // and the button stays off.
        button.isEnabled = args.unlocked
        text.text = if (args.unlocked) getString(R.string.auction_text, args.entry.shares)
        else getString(R.string.auction_locked, args.unlockLevel)
        if (args.showUnlock) persistence.setAuctionEnabled(true)
        button.setOnClickListener {
            button.isEnabled = false
            // Puts up all the entry's shares, which is why success finishes with 0 left.
            disposables.add(service.createAuction(CreateAuctionRequest(args.entry.venueId, args.entry.shares, AUCTION_DURATION))
                .applySchedulers()
                .subscribe({ finishWith(0) }, { button.isEnabled = true; complain(it) }))
        }
    }

    companion object {
        /**
         * ISO-8601 duration of one day.
         */
        private const val AUCTION_DURATION = "P1D"

        fun newInstance(args: AuctionArgs) = AuctionFragment().apply { arguments = Bundle().apply { putSerializable(ARGS, args) } }
    }
}
