/*
 * Bindings for the announcement list and its rows; each one finds its views by id in the given
 * root view once, when it is constructed.
 */
package com.talratro.landlordgo.announcement.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.talratro.landlordgo.announcement.AnnouncementViewModel
import com.talratro.landlordgo.announcement.R

class AnnouncementListBinding(root: View) : ViewDataBinding(root) {
    val announcementList: RecyclerView = root.findViewById(R.id.announcement_list)
}

class ItemAnnouncementBinding(root: View) : ViewDataBinding(root) {
    private val title: TextView = root.findViewById(R.id.announcement_title)
    private val content: TextView = root.findViewById(R.id.announcement_content)
    private val date: TextView = root.findViewById(R.id.announcement_date)

    /**
     * Setting a model writes all three texts at once, and setting null empties all three.
     */
    var viewModel: AnnouncementViewModel? = null
        set(value) {
            field = value
            title.text = value?.title
            content.text = value?.content
            date.text = value?.date
        }
}
