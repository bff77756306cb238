/*
 * Watches connectivity through a network callback and opens ErrorScreenActivity when the device is
 * offline. The errorShown flag lets the screen open only once, until onAvailable, retry or
 * markClosedByUser clears it. registerCallback must run first, because it sets the lateinit
 * connectivityManager that isNetworkConnected, checkConnection and unregisterCallback all read.
 */
package com.talratro.landlordgo.base.errormanager.networkmanager

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import androidx.annotation.Keep
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenActivity
import common.android.app.context.ContextProvider

class NetworkManager(private val context: ContextProvider) : ConnectivityManager.NetworkCallback() {

    private lateinit var connectivityManager: ConnectivityManager
    private var callbackRegistered = false
    private var errorShown = false
    private val handler = Handler()

    var offlineOverride = false

    fun checkConnection() {
        if (!isNetworkConnected()) showErrorScreen()
    }

    /** The player closed the error screen: it stays closed until the connection is back or [retry]. */
    fun markClosedByUser(closed: Boolean) {
        errorShown = closed
    }

    fun retry() {
        errorShown = false
        showErrorScreen()
    }

    /**
     * Returns false when there is no active network info at all, and throws if registerCallback
     * has not yet set connectivityManager.
     */
    fun isNetworkConnected() = connectivityManager.activeNetworkInfo?.isConnected ?: false

    fun showErrorScreen() {
        if (!errorShown) {
            context.currentContext()?.run {
                startActivity(ErrorScreenActivity.createIntent(this)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            // This is set even when no current context was found, so the screen stays closed until
            // something clears the flag.
            errorShown = true
        }
    }

    fun registerCallback() {
        if (!callbackRegistered) {
            val currentContext = context.currentContext()
            connectivityManager = currentContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Registers this object itself, so the onAvailable and onLost overrides below receive
            // the events.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder()
                    .build(), this)
            // Later calls do nothing, and unregisterCallback only removes a callback that this
            // flag says was registered.
            callbackRegistered = true
        }
    }

    fun unregisterCallback() {
        if (callbackRegistered) {
            connectivityManager.unregisterNetworkCallback(this)
            callbackRegistered = false
        }
    }

    @Keep
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Sends the plain action "internetAvailable" to any receivers, then clears errorShown so
        // the next loss can open the screen again.
        context.currentContext()?.sendBroadcast(Intent("internetAvailable"))
        errorShown = false
    }

    @Keep
    override fun onLost(network: Network) {
        super.onLost(network)
        // Checks again after 5000 ms, so the screen only opens if no network is connected by then,
        // for example after a brief drop or a switch to another network.
        handler.postDelayed({
            if (!isNetworkConnected())
                showErrorScreen()
        }, 5000)
    }
}
