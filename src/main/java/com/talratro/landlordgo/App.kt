/*
 * Builds the Dagger graph in onCreate and fills the app's own injected fields. It then starts
 * network watching and counts started screens, so that the moment the app leaves the foreground is
 * saved through Persistence. The injected fields can be used only after the inject call.
 * androidInjector then hands the dispatching injector to each screen that asks for it. restart
 * relaunches the launcher entry in a new task and closes the calling screen.
 */
package com.talratro.landlordgo

import com.talratro.landlordgo.base.errormanager.networkmanager.NetworkManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

/**
 * The application: it builds the dependency graph and injects the screens, and notes when the
 * last of its screens stops, that is when the app goes to the background.
 */
open class App : Application(), HasAndroidInjector {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var networkManager: NetworkManager

    @Inject
    lateinit var persistence: Persistence

    /**
     * Counts screens that are between onActivityStarted and onActivityStopped; it is zero only
     * when no screen of the app is visible.
     */
    private var startedScreens = 0

    override fun onCreate() {
        super.onCreate()
        // Must come before the next two lines, because networkManager and persistence are lateinit
        // and throw until this inject call sets them.
        DaggerAppComponent.factory().create(this).inject(this)
        networkManager.registerCallback()
        networkManager.checkConnection()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedScreens++
            }

            override fun onActivityStopped(activity: Activity) {
                // The count is decremented first, so the value after this stop is what gets
                // tested. Example: with two screens started, one stops and the count becomes 1, so
                // nothing is saved; when the last stops, it becomes 0 and the time is saved. A
                // stop caused by a configuration change such as rotation is skipped, because that
                // screen is recreated and starts again.
                if (--startedScreens == 0 && !activity.isChangingConfigurations) persistence.setBackgroundTimestamp(System.currentTimeMillis())
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    companion object {
        /** Starts the app again from its launcher, for example in a newly chosen language. */
        fun restart(activity: Activity) {
            // Without a launch intent the method returns early, and the current screen stays open.
            val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName) ?: return
            // NEW_TASK together with CLEAR_TASK removes every screen of the existing task, so the
            // app comes back with only its launcher screen.
            activity.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            activity.finish()
        }
    }
}
