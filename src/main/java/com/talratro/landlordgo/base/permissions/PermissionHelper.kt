/*
 * Checks and requests the camera permission, and opens the app's settings page, where the player
 * can grant it after refusing.
 */
package com.talratro.landlordgo.base.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The camera permission that the AR view needs. */
object PermissionHelper {
    private const val CAMERA = Manifest.permission.CAMERA

    fun hasPermission(activity: Activity) =
        ContextCompat.checkSelfPermission(activity, CAMERA) == PackageManager.PERMISSION_GRANTED

    /**
     * Uses request code 0, so the result reaches the activity's onRequestPermissionsResult with
     * that code.
     */
    fun requestPermission(activity: Activity) = ActivityCompat.requestPermissions(activity, arrayOf(CAMERA), 0)

    /**
     * False both before the first request and after a permanent refusal.
     */
    fun shouldShowRationale(activity: Activity) = ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA)

    fun openAppSettings(activity: Activity) = activity.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
    )
}
