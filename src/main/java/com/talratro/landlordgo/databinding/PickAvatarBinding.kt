/*
 * Binds the avatar picker layout by hand: the constructor looks up each view once by id, and the
 * setters push state into them. setItems stores the list and installs a fresh AvatarAdapter, whose
 * rows show each avatar's id, dim unavailable ones, highlight the selected one and hand taps back
 * to the avatar's own onClick. Loading and avatar-changing both drive the one progress view.
 */
package com.talratro.landlordgo.databinding

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.base.avatar.PickAvatarViewModel
import com.talratro.landlordgo.base.swipedismisslayout.SwipeDismissLayout
import com.talratro.landlordgo.base.views.ErrorLayout

class ActivityPickAvatarBinding(root: View) : ViewDataBinding(root) {
    val avatarRoot: View = root.findViewById(R.id.avatar_root)
    /**
     * The root itself must be a SwipeDismissLayout; the cast throws ClassCastException if the
     * layout's top view is any other type.
     */
    val haulerView: SwipeDismissLayout = root as SwipeDismissLayout
    val avatarRecycler: RecyclerView = root.findViewById(R.id.avatar_recycler)
    val confirmButton: Button = root.findViewById(R.id.confirm_button)
    val errorLayout: ErrorLayout = root.findViewById(R.id.error_layout)
    private val progress: View = root.findViewById(R.id.loading_progress)
    private var items: List<PickAvatarViewModel>? = null

    fun setLoading(loading: Boolean) {
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun setChangingAvatar(changing: Boolean) {
        confirmButton.isEnabled = !changing
        setLoading(changing)
    }

    fun getItems() = items

    fun setItems(newItems: List<PickAvatarViewModel>?) {
        items = newItems
        // Each call replaces the adapter, so the recycler redraws from scratch; a null list
        // becomes empty and shows no rows.
        avatarRecycler.adapter = AvatarAdapter(newItems.orEmpty())
    }
}

/** The avatars as a grid of picks, shared by the avatar picker and the profile editor. */
class AvatarAdapter(private val avatars: List<PickAvatarViewModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val avatar = avatars[position]
        (holder.itemView as TextView).apply {
            text = avatar.id
            // Unavailable avatars keep their click listener and only drop to 40% opacity.
            alpha = if (avatar.isAvailable) 1f else 0.4f
            setBackgroundColor(if (avatar.selected) Color.parseColor("#FF43A047") else Color.TRANSPARENT)
            // The tap passes the bound avatar to its own callback, so whoever built the list
            // decides what a pick does.
            setOnClickListener { avatar.onClick(avatar) }
        }
    }

    override fun getItemCount() = avatars.size
}
