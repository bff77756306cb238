/*
 * Tracks the resumed activity through lifecycle callbacks, registered only when the injected
 * context is the Application; otherwise currentContext always returns that context. The activity
 * is held only between resume and pause, so it is not referenced after it leaves the foreground.
 */
package common.android.app.context

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The context that app-wide helpers start screens and reach system services from: the screen in
 * front, or else the application.
 */
@Singleton
class ContextProvider @Inject constructor(private val context: Context) : Application.ActivityLifecycleCallbacks {

    private var resumed: Activity? = null

    init {
        (context as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    fun currentContext(): Context? = resumed ?: context

    override fun onActivityResumed(activity: Activity) {
        resumed = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check keeps a pause that arrives after another activity's resume from
        // clearing the newer one.
        if (resumed === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
