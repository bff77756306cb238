package com.talratro.landlordgo.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.onboarding.OnboardingActivity
import com.talratro.landlordgo.base.persistence.Persistence
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The launcher: a first run goes to onboarding, later runs to the main screen, which gets the
 * extras the app was started with (a notification's, say).
 */
class SplashActivity : Activity() {

    @Inject
    lateinit var persistence: Persistence

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        val next = if (persistence.onboardingComplete) MainActivity::class.java else OnboardingActivity::class.java
        startActivity(Intent(this, next).apply { intent.extras?.let(::putExtras) })
        finish()
    }
}
