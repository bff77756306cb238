package com.talratro.landlordgo.tutorial.tutorialdialog

/**
 * What Charles shows beside his message.
 */
enum class CharlesDialogImage { NO_IMAGE, CHARLES }
