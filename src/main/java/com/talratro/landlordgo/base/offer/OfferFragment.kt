/*
 * Shows the offer overlay from an OfferDialogModel passed as a serialized argument. newInstance
 * stores the model, and onCreateView reads it back to fill the text, the icon's description and
 * the list of actions. showIn adds the fragment at once under its class name. handleBack plays the
 * host's click sound if the activity is a Listener, then removes the fragment.
 */
package com.talratro.landlordgo.base.offer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talratro.landlordgo.PopupHost
import com.talratro.landlordgo.base.R

/**
 * The overlay telling of an offer for the player's shares: who offers what for which property,
 * with the event's icon and what can be done with it.
 * Close, or Back, takes it away.
 */
class OfferFragment : Fragment() {

    interface Listener : PopupHost

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.offer_overlay, container, false).apply {
            // Throws if the fragment was not created through newInstance.
            val model = requireArguments().getSerializable(MODEL) as OfferDialogModel
            val offer = model.eventSnapshot
            findViewById<TextView>(R.id.offer_text).text = getString(
                R.string.offer_text, offer.buyer.name, offer.offer.amount, offer.sharesText, offer.property.venue.name
            )
            // The icon view only gets the asset URL as its content description; no image is loaded
            // here.
            findViewById<View>(R.id.offer_icon).contentDescription = model.eventIcon.assetUrl
            findViewById<TextView>(R.id.offer_actions).text = model.eventActions.joinToString("\n")
            findViewById<View>(R.id.close_button).setOnClickListener { handleBack() }
        }

    fun showIn(containerId: Int, manager: FragmentManager) {
        // commitNow adds the fragment before returning, and throws if the manager has already
        // saved its state.
        manager.beginTransaction().add(containerId, this, OfferFragment::class.java.name).commitNow()
    }

    fun handleBack() {
        (activity as? Listener)?.playClickSound()
        // A plain commit, so the removal happens later on the main thread.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    companion object {
        private const val MODEL = "model"

        fun newInstance(model: OfferDialogModel) = OfferFragment().apply {
            arguments = Bundle().apply { putSerializable(MODEL, model) }
        }
    }
}
