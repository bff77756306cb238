package com.talratro.landlordgo

import com.talratro.landlordgo.base.errormanager.networkmanager.NetworkManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import com.talratro.landlordgo.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * The application: it builds the dependency graph and injects the screens.
 */
class App : Application(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var networkManager: NetworkManager

    override fun onCreate() {
        super.onCreate()
        DaggerAppComponent.factory().create(this).inject(this)
        networkManager.registerCallback()
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    companion object {
        /** Starts the app again from its launcher, for example in a newly chosen language. */
        fun restart(activity: Activity) {
            val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
            activity.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            activity.finish()
        }
    }
}
