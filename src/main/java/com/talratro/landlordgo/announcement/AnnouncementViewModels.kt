package com.talratro.landlordgo.announcement

import com.talratro.landlordgo.base.error.handling.ErrorHandler
import java.text.DateFormat

/** An announcement as its row shows it. */
data class AnnouncementViewModel(val title: String, val content: String, val date: String)

fun Announcement.viewModel() = AnnouncementViewModel(title, content, DateFormat.getDateInstance().format(published))

/** The list's announcements, or none when they could not be loaded (the failure is logged). */
class AnnouncementListViewModel(result: Result<List<AnnouncementViewModel>>) {
    val announcements: List<AnnouncementViewModel>? = result.onFailure(ErrorHandler::handle).getOrNull()
}
