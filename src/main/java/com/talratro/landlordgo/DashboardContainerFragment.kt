/*
 * Gives the dashboard tab a bare frame and places the dashboard fragment in it as a child, only
 * when the tab is first created.
 */
package com.talratro.landlordgo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import co.evravan.getrent.R
import com.talratro.landlordgo.dashboard.Dashboard2Fragment

/**
 * The dashboard tab's frame, which holds the dashboard.
 */
class DashboardContainerFragment : Fragment() {

    /**
     * The fixed id lets the child fragment manager find this frame again when it restores its
     * fragments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.dashboard_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child manager restores the dashboard by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(view.id, Dashboard2Fragment()).commit()
        }
    }

    companion object {
        fun newInstance() = DashboardContainerFragment()
    }
}
