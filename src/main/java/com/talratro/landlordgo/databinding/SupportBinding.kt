/*
 * Binds the support screen: the root is itself the swipe-dismiss layout, the close and tickets
 * buttons are exposed for the activity, and the subject list is private, filled only through
 * items. Each assignment builds a new anonymous adapter over a filtered copy, inflating
 * item_support rows that show title and description and pass taps to each item's own handler.
 */
package com.talratro.landlordgo.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.base.support.SupportItemViewModel
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout

class SupportBinding(root: View) : ViewDataBinding(root) {
    val haulerView = root as SwipeDismissLayout
    val closeButton: Button = root.findViewById(R.id.close_button)
    val ticketsButton: Button = root.findViewById(R.id.tickets_button)
    private val list: RecyclerView = root.findViewById(R.id.support_items)

    /** The subjects shown, those marked visible; a tap opens a ticket about one. */
    var items: List<SupportItemViewModel>? = null
        set(value) {
            field = value
            // visibleStatus != false keeps items whose status is true or null and drops only an
            // explicit false; the adapter indexes this filtered list, not field.
            val shown = value.orEmpty().filter { it.visibleStatus != false }
            list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_support, parent, false)
                ) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val item = shown[position]
                    holder.itemView.findViewById<TextView>(R.id.support_title).text = item.title
                    holder.itemView.findViewById<TextView>(R.id.support_description).text = item.description
                    holder.itemView.setOnClickListener { item.clickHandler(item) }
                }

                override fun getItemCount() = shown.size
            }
        }
}
