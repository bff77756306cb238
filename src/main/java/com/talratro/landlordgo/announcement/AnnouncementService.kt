package com.talratro.landlordgo.announcement

import io.reactivex.Single

/** The game server's announcements to the players, newest first. */
interface AnnouncementService {
    fun all(): Single<List<Announcement>>
}
