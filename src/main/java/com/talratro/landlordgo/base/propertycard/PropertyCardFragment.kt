package com.talratro.landlordgo.base.propertycard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.venue.Venue2

/**
 * A property's card over the map: its name and address; the close button asks the host to close it.
 */
class PropertyCardFragment : Fragment() {

    interface Listener {
        fun cardDelegate(): Delegate
        fun closePropertyCard()
    }

    /** What the card asks of the app on the player's behalf. */
    interface Delegate

    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.property_card, container, false).apply {
            val venue = requireArguments().getSerializable(VENUE) as Venue2
            findViewById<TextView>(R.id.venue_name).text = venue.name
            findViewById<TextView>(R.id.venue_address).text = venue.address.text
            findViewById<View>(R.id.close_button).setOnClickListener { listener?.closePropertyCard() }
        }

    companion object {
        private const val VENUE = "venue"

        fun show(venue: Venue2, containerId: Int, manager: FragmentManager) {
            manager.beginTransaction()
                .add(containerId, PropertyCardFragment().apply { arguments = Bundle().apply { putSerializable(VENUE, venue) } },
                    PropertyCardFragment::class.java.name)
                .commit()
        }

        /** Closes an open card, which Back does first; false when none is open. */
        fun handleBackPressed(manager: FragmentManager): Boolean {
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
