package com.talratro.landlordgo.base.tutorial

/**
 * The tutorial steps that Charles explains.
 */
enum class TutorialType { INITIAL }
