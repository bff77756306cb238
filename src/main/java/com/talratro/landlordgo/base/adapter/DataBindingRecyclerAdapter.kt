/*
 * Shows a fixed list in a RecyclerView. Each row inflates layoutId through data binding, and bind
 * receives that binding and the row's item. Items are read by position when a row is bound, so the
 * list must not change size without notifying the adapter.
 */
package com.talratro.landlordgo.base.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are [layoutId] bound to their items by [bind]. */
class DataBindingRecyclerAdapter<B : ViewDataBinding, T>(
    private val items: List<T>,
    @LayoutRes private val layoutId: Int,
    private val bind: (B, T) -> Unit
) : RecyclerView.Adapter<DataBindingRecyclerAdapter.Holder<B>>() {

    /**
     * Keeps the row's binding, so bind can reach the row's views without looking them up again.
     */
    class Holder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    /**
     * The inflated binding is taken as B without a check, so layoutId must produce a binding of
     * that class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DataBindingUtil.inflate<B>(LayoutInflater.from(parent.context), layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder<B>, position: Int) = bind(holder.binding, items[position])

    override fun getItemCount() = items.size
}
