package common.android.util.window

import android.app.Activity
import android.view.WindowManager

/** The game's window: kept on while playing. */
fun applyWindowStyle(activity: Activity) = activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
