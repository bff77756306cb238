/*
 * Binds each bundle to a plain Button made in code and reports a tap with the bundle and that
 * button. submit replaces the whole list and redraws every row.
 */
package com.talratro.landlordgo.base.bank

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView

/**
 * The bank's coin bundles, a button each: name, coins, price and badge.
 */
class BankItemAdapter(
    private var items: List<BankItemModel>,
    private val onClick: (BankItemModel, View) -> Unit
) : RecyclerView.Adapter<BankItemAdapter.Holder>() {

    class Holder(val button: Button) : RecyclerView.ViewHolder(button)

    fun submit(models: List<BankItemModel>?) {
        items = models ?: emptyList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(Button(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Null fields and a zero coin count are left out. A bundle with only a sku reads as an
        // ellipsis.
        holder.button.text = listOfNotNull(item.badge, item.name, item.coins.takeIf { it > 0 }?.toString(), item.price)
            .joinToString("\n")
            .ifEmpty { "…" }
        holder.button.setOnClickListener { onClick(item, it) }
    }

    override fun getItemCount() = items.size
}
