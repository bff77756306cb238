/*
 * Shows a property's card as a fragment over a container, and in the buying state lets the player
 * choose a number of shares and buy them. The host activity is the Listener: it supplies the
 * Delegate that loads the share price, streams the balance and makes the purchase, and it closes
 * the card when asked. The loaded price and the streamed cash feed one check, price times shares
 * within cash, that enables Buy, and each new value or stepper tap runs that check again. The
 * companion's show, dismiss and handleBackPressed all find the card by the tag that show gives it,
 * the class name.
 */
package com.talratro.landlordgo.base.propertycard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.animation.CashAnimator
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.model.venue.BuyVenueResult
import com.talratro.landlordgo.base.model.venue.VenueDetails
import com.talratro.landlordgo.base.rx.applySchedulers
import com.talratro.landlordgo.base.util.format.AmountFormatter
import com.talratro.landlordgo.base.venue.Venue2
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * A property's card over the map: its name and address, and in [PropertyState.BUY_PROPERTY_STATE]
 * its share price, a shares stepper and Buy; the close button asks the host to close it.
 */
class PropertyCardFragment : Fragment(), ErrorScreenHandler {

    /**
     * Implemented by the host activity and picked up in onAttach. Without it the close button does
     * nothing and the buy section stays hidden.
     */
    interface Listener {
        fun cardDelegate(): Delegate
        fun closePropertyCard()
    }

    /** What the card asks of the app on the player's behalf. */
    interface Delegate {
        fun showProperty(id: String, state: PropertyState)

        fun details(venueId: String): Single<VenueDetails>

        fun balance(): Observable<Balance>

        fun buy(venueId: String, shares: Int): Single<BuyVenueResult>
    }

    private var listener: Listener? = null
    private val disposables = CompositeDisposable()
    /**
     * Shares chosen on the stepper, starting at 1; the minus button never takes it below 1.
     */
    private var shares = 1
    /**
     * Null until the details load, and while it is null Buy stays disabled and a tap on it is
     * ignored.
     */
    private var price: Long? = null
    /**
     * Latest cash from the balance stream. It is 0 until the first value arrives, so Buy is off
     * before then.
     */
    private var cash = 0L

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.property_card, container, false).apply {
            // Both arguments are put by show; requireArguments throws when a card has none.
            val venue = requireArguments().getSerializable(VENUE) as Venue2
            findViewById<TextView>(R.id.venue_name).text = venue.name
            findViewById<TextView>(R.id.venue_address).text = venue.address.text
            findViewById<View>(R.id.close_button).setOnClickListener { listener?.closePropertyCard() }
            if (requireArguments().getSerializable(STATE) == PropertyState.BUY_PROPERTY_STATE) showBuying(this, venue)
        }

    /**
     * Returns before making the buy section visible when there is no listener, so the card then
     * shows only its name and address.
     */
    private fun showBuying(view: View, venue: Venue2) {
        val delegate = listener?.cardDelegate() ?: return
        val buy = view.findViewById<Button>(R.id.buy_button)
        val count = view.findViewById<TextView>(R.id.shares_count)
        fun update() {
            count.text = shares.toString()
            // For example, with a price of 250 and cash of 1000, Buy is on for 1 to 4 shares and
            // off from 5.
            buy.isEnabled = price?.let { it * shares <= cash } == true
        }
        view.findViewById<View>(R.id.buy_section).visibility = View.VISIBLE
        view.findViewById<View>(R.id.shares_minus).setOnClickListener { shares = maxOf(1, shares - 1); update() }
        view.findViewById<View>(R.id.shares_plus).setOnClickListener { shares++; update() }
        update()
        fun loadPrice() {
            // The error screen's retry is loadPrice itself, so a failed price load can be tried
            // again from there.
            disposables.add(delegate.details(venue.id).applySchedulers().subscribe({
                price = it.price.cash
                view.findViewById<TextView>(R.id.share_price).text = getString(R.string.property_card_share_price, AmountFormatter.formatAmount(it.price.cash))
                update()
            }, { showErrorScreen(it, view, ::loadPrice, parentFragmentManager) }))
        }
        loadPrice()
        // Observed on the main thread because update touches views; balance errors are ignored and
        // cash keeps its last value.
        disposables.add(delegate.balance().observeOn(AndroidSchedulers.mainThread()).subscribe({ cash = it.cash; update() }, {}))
        buy.setOnClickListener {
            // The cost is fixed at tap time for the cash animation.
            val cost = (price ?: return@setOnClickListener) * shares
            // Off while the purchase runs; on failure update decides it again before the error
            // screen offers to retry with the same tap.
            buy.isEnabled = false
            // On success the spent cost flies from the button when the activity is a
            // CashAnimator.Listener and the card closes after it; otherwise the card closes at
            // once.
            disposables.add(delegate.buy(venue.id, shares).applySchedulers().subscribe({
                (activity as? CashAnimator.Listener)?.onCashSpent(cost, buy) { listener?.closePropertyCard() }
                    ?: listener?.closePropertyCard()
            }, { update(); showErrorScreen(it, view, { buy.performClick() }, parentFragmentManager) }))
        }
    }

    override fun onDestroyView() {
        // clear, not dispose, so a view created later for this fragment can still add new
        // subscriptions.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val VENUE = "venue"
        private const val STATE = "state"

        fun show(venue: Venue2, state: PropertyState, containerId: Int, manager: FragmentManager) {
            // Adds the card rather than replacing what is in the container.
            manager.beginTransaction()
                .add(containerId, PropertyCardFragment().apply { arguments = Bundle().apply { putSerializable(VENUE, venue); putSerializable(STATE, state) } },
                    PropertyCardFragment::class.java.name)
                .commit()
        }

        /** Closes an open card, which Back does first; false when none is open. */
        fun handleBackPressed(manager: FragmentManager): Boolean {
            // Checked before dismiss so the answer reflects the card that was open.
            val open = manager.findFragmentByTag(PropertyCardFragment::class.java.name) != null
            dismiss(manager)
            return open
        }

        fun dismiss(manager: FragmentManager) {
            manager.findFragmentByTag(PropertyCardFragment::class.java.name)?.let {
                manager.beginTransaction().remove(it).commit()
            }
        }
    }
}
