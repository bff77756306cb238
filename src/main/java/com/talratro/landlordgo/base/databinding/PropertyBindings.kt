package com.talratro.landlordgo.base.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.collectiondetails.CollectionDetailViewModel
import com.talratro.landlordgo.base.confirmation.ConfirmationModel
import com.talratro.landlordgo.base.filtervenues.CollectionFilterModel
import com.talratro.landlordgo.base.levelupproperty.LevelUpProperty
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.filtervenues.ValueFilterModel
import com.talratro.landlordgo.base.ownershipcert.OwnershipCert
import com.talratro.landlordgo.base.propertycard.upgrades.PropertyUpgradeCardModel
import com.talratro.landlordgo.base.singleactionactivity.SingleActionModel
import com.talratro.landlordgo.base.singlechoiceview.ChoiceViewModel
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.base.util.format.AmountFormatter

/** A list of buttons, one an item; the selected ones are marked. */
private class ButtonsAdapter<T>(
    private val items: List<T>,
    private val text: (T) -> String,
    private val selected: (T) -> Boolean,
    private val onClick: (T) -> Unit
) : RecyclerView.Adapter<ButtonsAdapter.Holder>() {

    class Holder(val button: Button) : RecyclerView.ViewHolder(button)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(Button(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.button.text = text(item)
        holder.button.isSelected = selected(item)
        holder.button.setBackgroundResource(if (selected(item)) R.color.coins else R.color.toolbar_background)
        holder.button.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}

class CollectionDetailsBinding(root: View) : ViewDataBinding(root) {
    private val title: TextView = root.findViewById(R.id.collection_title)
    private val properties: TextView = root.findViewById(R.id.collection_properties)

    var model: CollectionDetailViewModel? = null
        set(value) {
            field = value
            title.text = value?.title
            properties.text = value?.properties?.joinToString("\n")
        }
}

class ConfirmationPopupBinding(root: View) : ViewDataBinding(root) {
    val imageBackground: View = root.findViewById(R.id.image_background)
    val cancelButton: Button = root.findViewById(R.id.cancel_button)
    val actionButton: Button = root.findViewById(R.id.action_button)
    private val message: TextView = root.findViewById(R.id.confirmation_message)

    var model: ConfirmationModel? = null
        set(value) {
            field = value
            message.text = value?.message
            actionButton.text = value?.let { AmountFormatter.formatCoins(it.cost) }
        }
}

class FilterVenuesBinding(root: View) : ViewDataBinding(root) {
    val swipeDismissLayout: SwipeDismissLayout = root as SwipeDismissLayout
    val clearFilterButton: Button = root.findViewById(R.id.clear_filter_button)
    val firstSwitch: CompoundButton = root.findViewById(R.id.first_switch)
    val secondSwitch: CompoundButton = root.findViewById(R.id.second_switch)
    val collectionsList: RecyclerView = root.findViewById(R.id.collections_list)
    val valueList: RecyclerView = root.findViewById(R.id.value_list)

    var lockedVenues: Boolean = false
        set(value) {
            field = value
            secondSwitch.visibility = if (value) View.VISIBLE else View.GONE
        }

    var collections: List<CollectionFilterModel>? = null
        set(value) {
            field = value
            collectionsList.adapter = ButtonsAdapter(value.orEmpty(), { it.title }, { it.selected }) { it.onClick(it) }
        }

    var values: List<ValueFilterModel>? = null
        set(value) {
            field = value
            valueList.adapter = ButtonsAdapter(value.orEmpty(), { "$".repeat(it.value) }, { it.selected }) { it.onClick(it) }
        }
}

class ActivityInfluenceConverterBinding(root: View) : ViewDataBinding(root) {
    val dismissLayout: SwipeDismissLayout = root as SwipeDismissLayout
    val influenceAmountText: TextView = root.findViewById(R.id.influence_amount_text)
    val converterSeekBar: SeekBar = root.findViewById(R.id.converter_seek_bar)
    val decreaseInfluenceButton: Button = root.findViewById(R.id.decrease_influence_button)
    val increaseInfluenceButton: Button = root.findViewById(R.id.increase_influence_button)
    val investButton: Button = root.findViewById(R.id.invest_button)
}

class OwnershipCertBinding(root: View) : ViewDataBinding(root) {
    val background: View = root.findViewById(R.id.background)
    val closeButton: Button = root.findViewById(R.id.close_button)
    val portfolioButton: Button = root.findViewById(R.id.portfolio_button)
    private val venue: TextView = root.findViewById(R.id.cert_venue)
    private val shares: TextView = root.findViewById(R.id.cert_shares)
    private val avatar: TextView = root.findViewById(R.id.cert_avatar)

    fun setModel(model: OwnershipCert) {
        venue.text = model.venueName
        shares.text = model.shares.toString()
        avatar.text = model.avatar?.id
    }
}

class PropertyUpgradeCardBinding(root: View) : ViewDataBinding(root) {
    val upgradeCardRoot: MotionLayout = root as MotionLayout
    val background: View = root.findViewById(R.id.background)
    val buyUpgradeButton: Button = root.findViewById(R.id.buy_upgrade_button)
    val closeButton: Button = root.findViewById(R.id.close_button)
    private val name: TextView = root.findViewById(R.id.upgrade_name)

    var model: PropertyUpgradeCardModel? = null
        set(value) {
            field = value
            name.text = value?.upgradeCard?.upgrade?.name
            buyUpgradeButton.text = value?.let { AmountFormatter.formatCoins(it.price) }
        }
}

class SingleActionBinding(root: View) : ViewDataBinding(root) {
    val singleActionRoot: View = root
    val dismissView: SwipeDismissLayout = root.findViewById(R.id.dismiss_view)
    val backgroundImage: ImageView = root.findViewById(R.id.background_image)
    val actionButton: Button = root.findViewById(R.id.action_button)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val progress: ProgressBar = root.findViewById(R.id.loading_progress)

    var model: SingleActionModel? = null

    var loading: Boolean = false
        set(value) {
            field = value
            progress.visibility = if (value) View.VISIBLE else View.GONE
            actionButton.isEnabled = !value
        }
}

class SingleChoiceBinding(root: View) : ViewDataBinding(root) {
    val dismissView: SwipeDismissLayout = root as SwipeDismissLayout
    val clearButton: Button = root.findViewById(R.id.clear_button)
    private val titleView: TextView = root.findViewById(R.id.choice_title)
    private val list: RecyclerView = root.findViewById(R.id.choice_list)

    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    var items: List<ChoiceViewModel>? = null
        set(value) {
            field = value
            list.adapter = ButtonsAdapter(value.orEmpty(), { it.title }, { it.selected }) { it.onSelect(it) }
        }
}

class ActivityLevelUpCompletedBinding(root: View) : ViewDataBinding(root) {
    val closeButton: Button = root.findViewById(R.id.close_button)
    private val level: TextView = root.findViewById(R.id.completed_level)
    private val networth: TextView = root.findViewById(R.id.completed_networth)

    var property: LevelUpProperty? = null
        set(value) {
            field = value
            level.text = value?.level?.toString()
            networth.text = value?.networth?.let(AmountFormatter::formatAmount)
        }

    var icon: PropertyIcon? = null
        set(value) {
            field = value
            level.contentDescription = value?.assetUrl
        }

    var overlay: PropertyIcon? = null
}

class ActivitySellPropertyBinding(root: View) : ViewDataBinding(root) {
    val sellPropertyRoot: View = root
    val appToolbar = AppToolbarBinding(root.findViewById(R.id.app_toolbar))
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
}

class ChangeNameBinding(root: View) : ViewDataBinding(root) {
    val rootView: View = root
    val dragDismissLayout: SwipeDismissLayout = root.findViewById(R.id.drag_dismiss_layout)
    val changeNameGroup: View = root.findViewById(R.id.change_name_group)
    val userNameText: android.widget.EditText = root.findViewById(R.id.user_name_text)
    val countrySpinner: android.widget.Spinner = root.findViewById(R.id.country_spinner)
    val countryClickArea: View = root.findViewById(R.id.country_click_area)
    val changeNameButton: Button = root.findViewById(R.id.change_name_button)
    val errorLayout: com.talratro.landlordgo.base.views.ErrorLayout = root.findViewById(R.id.error_layout)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)
    private val badWordsText: TextView = root.findViewById(R.id.bad_words_text)
    private val progress: ProgressBar = root.findViewById(R.id.loading_progress)

    var buttonEnabled: Boolean = false
        set(value) {
            field = value
            changeNameButton.isEnabled = value
        }

    var badWords: Boolean = false
        set(value) {
            field = value
            badWordsText.visibility = if (value) View.VISIBLE else View.GONE
        }

    var cost: Int? = null
        set(value) {
            field = value
            changeNameButton.text = value?.takeIf { it > 0 }?.let { AmountFormatter.formatCoins(it) } ?: root.context.getString(R.string.confirm)
        }

    fun setChangingName(changing: Boolean) {
        progress.visibility = if (changing) View.VISIBLE else View.GONE
    }
}
