package com.talratro.landlordgo.di

import com.talratro.landlordgo.onboarding.OnboardingActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.Module
import dagger.Provides

/** The onboarding screen's permission asker, bound to the screen. */
@Module
class OnboardingModule {
    @Provides
    fun rxPermissions(activity: OnboardingActivity) = RxPermissions(activity)
}
