package com.talratro.landlordgo.base.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.navigation.NavDirection

/**
 * The map behind the main screen's tabs (a Google map that reports its touches), with the agent
 * marker shown on the buy-properties tab. Where Play services cannot draw the map, it stays blank.
 */
class MapFragment : Fragment() {

    /** The tab the map sits behind. */
    var navDirection: NavDirection? = null
        private set

    var agentVisible = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.map_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(view.id, TouchMapFragment()).commit()
        }
    }

    fun onNavigationChanged(direction: NavDirection) {
        navDirection = direction
    }

    fun setAgentVisible(visible: Boolean) {
        agentVisible = visible
    }

    companion object {
        fun create() = MapFragment()
    }
}
