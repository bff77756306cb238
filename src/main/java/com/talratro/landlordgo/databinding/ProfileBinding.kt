/*
 * Holds the profile screen's views, found once by id at construction: the toolbar part is wrapped
 * in its own AppToolbarBinding, the tab layout and pager are exposed for the activity to wire, and
 * setProfile copies only the player's name into the header.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import co.evravan.getrent.R
import com.google.android.material.tabs.TabLayout
import com.talratro.landlordgo.base.databinding.AppToolbarBinding
import com.talratro.landlordgo.base.model.PlayerProfile

class ActivityProfileBinding(root: View) : ViewDataBinding(root) {
    val profileActivityRoot: View = root
    val toolbarBinding = AppToolbarBinding(root.findViewById(R.id.app_toolbar))
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
    private val name: TextView = root.findViewById(R.id.profile_name)

    fun setProfile(profile: PlayerProfile) {
        name.text = profile.name
    }
}
