/*
 * Names string resources of the base module, such as the share texts and the three profile tab
 * titles, so callers use them through this one object.
 */
package com.talratro.landlordgo.base

/**
 * The base module's strings that screens name through this object.
 */
object StringIds {
    const val inviteLinkCopied = R.string.invite_link_copied
    const val shareSubject = R.string.share_subject
    const val shareChooserTitle = R.string.share_chooser_title
    const val SORT_TITLE = R.string.sort_title
    const val LANGUAGE_TITLE = R.string.language_title
    const val profileTabLeft = R.string.profile_tab_left
    const val profileTabCenter = R.string.profile_tab_center
    const val profileTabRight = R.string.profile_tab_right
}
