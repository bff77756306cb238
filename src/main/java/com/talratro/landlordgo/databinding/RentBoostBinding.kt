/*
 * Binds the rent boost screen: views are found once by id and two setters push state in. Setting
 * message sizes the seek bar, moves it to the chosen day count, prices the buy button and marks it
 * activated; setting days rebuilds the day list through DaysAdapter, which colours the selected
 * day.
 */
package com.talratro.landlordgo.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.rentboost.RentBoostDay
import com.talratro.landlordgo.rentboost.RentBoostRenderMessage

class ActivityRentBoostBinding(root: View) : ViewDataBinding(root) {
    val boostRoot: View = root
    val dismissContainer: SwipeDismissLayout = root.findViewById(R.id.dismiss_container)
    val boostImage: View = root.findViewById(R.id.boost_image)
    val daysList: RecyclerView = root.findViewById(R.id.days_list)
    val seekbar: SeekBar = root.findViewById(R.id.seekbar)
    val daysMinusButton: Button = root.findViewById(R.id.days_minus_button)
    val daysPlusButton: Button = root.findViewById(R.id.days_plus_button)
    val buyButton: Button = root.findViewById(R.id.buy_button)
    val cashCoinsAnimation: FrameLayout = root.findViewById(R.id.cash_coins_animation)

    var message: RentBoostRenderMessage? = null
        set(value) {
            field = value
            // max goes before progress because SeekBar clamps progress to the current max: with
            // old max 3 and a new selection of 5 out of 7, setting progress first would stick at
            // 3. Null resets both to 0.
            seekbar.max = value?.maxDays ?: 0
            seekbar.progress = value?.selectedDays ?: 0
            buyButton.text = value?.let { root.context.getString(R.string.rent_boost_buy, it.priceCoins) }
            // isActivated does not block taps the way isEnabled would; a null message clears the
            // price text and counts as not enabled.
            buyButton.isActivated = value?.enabled == true
        }

    var days: List<RentBoostDay>? = null
        set(value) {
            field = value
            daysList.adapter = DaysAdapter(value.orEmpty())
        }

    private class Holder(view: TextView) : RecyclerView.ViewHolder(view)

    private class DaysAdapter(private val days: List<RentBoostDay>) : RecyclerView.Adapter<Holder>() {
        /**
         * Rows are bare TextViews built in code, with padding in pixels, not inflated from a
         * layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { setPadding(16, 8, 16, 8) })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.itemView as TextView).apply {
                text = days[position].day.toString()
                setTextColor(context.getColor(if (days[position].selected) R.color.coins else android.R.color.white))
            }
        }

        override fun getItemCount() = days.size
    }
}
