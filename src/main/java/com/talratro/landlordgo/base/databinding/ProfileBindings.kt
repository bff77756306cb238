/*
 * Binds the profile screens to code: a player's profile with nested sections for collections,
 * portfolio and achievements, their list rows, the portfolio list popup, the profile editor with
 * its header, and a top tab. Each binding looks up its views once, when built, and then changes
 * them only through setters or model properties. Click listeners and animations are left to the
 * screens through the exposed views. The portfolio section keeps the last portfolio and a click
 * callback, so rows rebuilt from a new portfolio still reach the current listener. Getters on the
 * portfolio, editor header and top tab return the last value set, or null before any.
 */
package com.talratro.landlordgo.base.databinding

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.adapter.DataBindingRecyclerAdapter
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.collection.ProfileCollectedItemViewModel
import com.talratro.landlordgo.base.model.AchievementsResponse
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.portfolio.OtherPlayerPortfolioItemViewModel
import com.talratro.landlordgo.base.profile.PlayerPortfolio
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.base.tab.TopTabViewModel

/**
 * Hidden views use GONE, so they take no space in the layout.
 */
private fun View.visibleIf(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

class ProfileBinding(root: View) : ViewDataBinding(root) {
    val profileActivityRoot: View = root
    val closeButton: Button = root.findViewById(R.id.close_button)
    /**
     * The three sections are built here from child views, so the screen reaches their views
     * through this binding.
     */
    val otherPlayerCollectionsView = OtherPlayerCollectionsBinding(root.findViewById(R.id.other_player_collections_view))
    val otherPlayerPortfolioView = OtherPlayerPortfolioBinding(root.findViewById(R.id.other_player_portfolio_view))
    val otherPlayerAchievementsView = OtherPlayerAchievementsBinding(root.findViewById(R.id.other_player_achievements_view))
    private val name: TextView = root.findViewById(R.id.profile_name)
    private val details: TextView = root.findViewById(R.id.profile_details)
    private val avatar: TextView = root.findViewById(R.id.profile_avatar)

    fun setProfile(profile: PlayerProfile) {
        name.text = profile.name
        // The profile_details string is formatted with the level first and the empire value text
        // second.
        details.text = root.context.getString(R.string.profile_details, profile.level, profile.empireValueText)
    }

    fun setAvatar(value: Avatar) {
        avatar.text = value.id
    }
}

/** A profile's collections (layout other_player_collections). */
class OtherPlayerCollectionsBinding(root: View) : ViewDataBinding(root) {
    val collectionsList: RecyclerView = root.findViewById(R.id.collections_list)
    private val loading: ProgressBar = root.findViewById(R.id.collections_loading)

    fun setLoading(value: Boolean) = loading.visibleIf(value)
}

class ItemProfileCollectionBinding(root: View) : ViewDataBinding(root) {
    private val name: TextView = root.findViewById(R.id.collection_name)
    private val progress: TextView = root.findViewById(R.id.collection_progress)

    var model: ProfileCollectedItemViewModel? = null
        set(value) {
            field = value
            // A null model clears both texts.
            name.text = value?.config?.nameId
            progress.text = value?.progressText
        }
}

/** A profile's portfolio, which opens and closes (layout other_player_portfolio). */
class OtherPlayerPortfolioBinding(root: View) : ViewDataBinding(root) {
    /**
     * The root must be a MotionLayout, or this cast throws ClassCastException when the binding is
     * built; the screen drives the open and close transitions through it.
     */
    val portfolioRoot = root as MotionLayout
    val portfolioHeader: TextView = root.findViewById(R.id.section_header)
    val portfolioRecycler: RecyclerView = root.findViewById(R.id.section_body)
    val shadowView: View = root.findViewById(R.id.shadow_view)
    val closeButton: Button = root.findViewById(R.id.portfolio_close_button)
    private val loading: ProgressBar = root.findViewById(R.id.portfolio_loading)
    private var portfolio: PlayerPortfolio? = null
    /**
     * Does nothing until setOnItemClick is called, so rows clicked before then have no effect.
     */
    private var onItemClick: (OtherPlayerPortfolioItemViewModel) -> Unit = {}

    fun setLoading(value: Boolean) = loading.visibleIf(value)

    fun setOnItemClick(listener: (OtherPlayerPortfolioItemViewModel) -> Unit) {
        onItemClick = listener
    }

    fun getPortfolio() = portfolio

    fun setPortfolio(value: PlayerPortfolio?) {
        portfolio = value
        // With no portfolio, the header shows 0 properties and 0 shares, and the list gets an
        // empty adapter.
        portfolioHeader.text = root.context.getString(R.string.profile_portfolio, value?.numberOfProperties ?: 0, value?.totalShares ?: 0L)
        // A new adapter is made on each call. Each row's click calls onItemClick through the field
        // at click time, so a listener set after setPortfolio still takes effect.
        portfolioRecycler.adapter = DataBindingRecyclerAdapter<ItemPortfolioEntryBinding, OtherPlayerPortfolioItemViewModel>(
            value?.items.orEmpty(), R.layout.item_portfolio_entry
        ) { row, item -> row.bind(item) { onItemClick(item) } }
    }

    fun setModel(value: PlayerPortfolio?) = setPortfolio(value)
}

class ItemPortfolioEntryBinding(root: View) : ViewDataBinding(root) {
    private val name: TextView = root.findViewById(R.id.portfolio_entry_name)
    private val shares: TextView = root.findViewById(R.id.portfolio_entry_shares)

    fun bind(item: OtherPlayerPortfolioItemViewModel, onClick: () -> Unit) {
        name.text = item.entry.venue().name
        shares.text = root.context.getString(R.string.portfolio_entry_shares, item.entry.shares, item.entry.valuationText)
        // Rows of the player's own profile get no click listener; other rows run the callback
        // given to bind.
        root.setOnClickListener(if (item.isOwnProfile) null else View.OnClickListener { onClick() })
    }
}

/** A profile's achievements, which open and close (layout other_player_achievements). */
class OtherPlayerAchievementsBinding(root: View) : ViewDataBinding(root) {
    val otherPlayerAchievementsRoot = root as MotionLayout
    val achievementsHeader: TextView = root.findViewById(R.id.section_header)
    /**
     * Here section_body is a TextView holding the achievements as text, unlike the portfolio
     * layout, where the same id is a RecyclerView.
     */
    private val list: TextView = root.findViewById(R.id.section_body)

    fun setAchievements(value: AchievementsResponse) {
        achievementsHeader.text = root.context.getString(R.string.profile_achievements, value.currentAchievements, value.totalAchievements)
        // Writes one line per achievement as "name: current/goal"; e.g. an achievement at 3 of 10
        // gives "Builder: 3/10".
        list.text = value.list.joinToString("\n") { "${it.name}: ${it.current}/${it.goal}" }
    }
}

class PortfolioListPopupBinding(root: View) : ViewDataBinding(root) {
    val dismissLayout: SwipeDismissLayout = root.findViewById(R.id.dismiss_layout)
    val frameRoot: View = root.findViewById(R.id.frame_root)
    val handle: View = root.findViewById(R.id.handle)
    val otherPlayerPortfolioView = OtherPlayerPortfolioBinding(root.findViewById(R.id.other_player_portfolio_view))
}

class ProfileEditorBinding(root: View) : ViewDataBinding(root) {
    val profileEditorRoot: View = root
    val header = ProfileEditorHeaderBinding(root.findViewById(R.id.header))
    val tabLayout: TabLayout = root.findViewById(R.id.tab_layout)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
}

/** The editor's header: the avatar, name and country being edited (layout profile_editor_header). */
class ProfileEditorHeaderBinding(root: View) : ViewDataBinding(root) {
    val backButton: Button = root.findViewById(R.id.back_button)
    val changeNameButton: Button = root.findViewById(R.id.change_name_button)
    private val avatarView: TextView = root.findViewById(R.id.header_avatar)
    private val nameView: TextView = root.findViewById(R.id.header_name)
    private val countryView: TextView = root.findViewById(R.id.header_country)
    private var avatar: Avatar? = null

    /**
     * Returns null until setAvatar is called; the header keeps the avatar itself because the view
     * shows only its id.
     */
    fun getAvatar() = avatar

    fun setAvatar(value: Avatar) {
        avatar = value
        avatarView.text = value.id
    }

    fun setName(value: String) {
        nameView.text = value
    }

    fun setCountry(value: String) {
        countryView.text = value
    }
}

class ItemTopTabBinding(root: View) : ViewDataBinding(root) {
    private val title = root as TextView
    private var model: TopTabViewModel? = null

    fun getModel() = model

    fun setModel(value: TopTabViewModel?) {
        model = value
        // A null model leaves the previous title text in place but still resets the typeface to
        // normal.
        value?.let { title.setText(it.title) }
        // Only a model whose selected is true is bold; a null model counts as not selected.
        title.setTypeface(null, if (value?.selected == true) Typeface.BOLD else Typeface.NORMAL)
    }

    companion object {
        /**
         * The view is inflated with no parent, so the caller must attach it itself.
         */
        fun inflate(inflater: LayoutInflater) = ItemTopTabBinding(inflater.inflate(R.layout.item_top_tab, null))
    }
}
