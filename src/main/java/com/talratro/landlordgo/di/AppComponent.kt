/*
 * The singleton Dagger graph built from the four listed modules: Factory.create binds the given
 * Application into it, which AppModule reuses as Context, and inject fills the fields of App.
 */
package com.talratro.landlordgo.di

import android.app.Application
import com.talratro.landlordgo.App
import dagger.BindsInstance
import dagger.Component
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ActivityBindingModule::class, FragmentBindingModule::class])
interface AppComponent {

    fun inject(app: App)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance application: Application): AppComponent
    }
}
