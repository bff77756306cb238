// Small working replacement for RxPermissions (com.github.tbruyelle:rxpermissions, not served):
// runtime permissions as Rx streams, asked of Android through a headless fragment of the activity.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    /** Asks Android for one permission and tells its answer. */
    class PermissionsFragment : Fragment() {
        val answers: PublishSubject<Boolean> = PublishSubject.create()

        @Suppress("DEPRECATION")
        fun ask(permission: String) = requestPermissions(arrayOf(permission), REQUEST_CODE)

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) answers.onNext(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** True at once when granted; otherwise Android asks the player, and their answer follows. */
    fun request(permission: String): Observable<Boolean> =
        if (isGranted(permission)) Observable.just(true)
        else Observable.defer {
            val fragment = fragment()
            fragment.answers.take(1).doOnSubscribe { fragment.ask(permission) }
        }

    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Observable<Boolean> =
        Observable.just(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))

    private fun fragment(): PermissionsFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as? PermissionsFragment
            ?: PermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    private companion object {
        const val REQUEST_CODE = 42
        const val TAG = "RxPermissions"
    }
}
