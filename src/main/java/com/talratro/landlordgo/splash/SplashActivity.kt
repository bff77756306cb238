package com.talratro.landlordgo.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.onboarding.OnboardingActivity
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.onesky.LocalisationManager
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The launcher: the app starts in the player's stored language; a first run goes to onboarding, later runs to the main screen, which gets the
 * extras the app was started with (a notification's, say).
 */
class SplashActivity : Activity() {

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var localisationManager: LocalisationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        localisationManager.applyStoredLocale()
        val next = if (persistence.onboardingComplete) MainActivity::class.java else OnboardingActivity::class.java
        startActivity(Intent(this, next).apply { intent.extras?.let(::putExtras) })
        finish()
    }
}
