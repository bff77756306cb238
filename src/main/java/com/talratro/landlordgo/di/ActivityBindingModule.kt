package com.talratro.landlordgo.di

import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.rateus.RateUsNoActivity
import com.talratro.landlordgo.rateus.RateUsYesActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Every screen that gets its collaborators injected.
 */
@Module
abstract class ActivityBindingModule {

    @ContributesAndroidInjector
    abstract fun rateUsActivity(): RateUsActivity

    @ContributesAndroidInjector
    abstract fun rateUsNoActivity(): RateUsNoActivity

    @ContributesAndroidInjector
    abstract fun rateUsYesActivity(): RateUsYesActivity
}
