/*
 * Blocking error screen that ignores back and shows its close button only after a timer. It
 * finishes in one of two ways. The user presses close, which first marks the screen as closed by
 * the user in NetworkManager, or an "internetAvailable" broadcast arrives while the activity is
 * started. The receiver is registered in onStart and removed in onStop, tracked by the registered
 * flag. The timer subscription is held in disposables and disposed in onDestroy.
 */
package com.talratro.landlordgo.base.errormanager.errorscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.databinding.ErrorScreenBinding
import com.talratro.landlordgo.base.errormanager.networkmanager.NetworkManager

import dagger.android.AndroidInjection
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class ErrorScreenActivity : AppCompatActivity() {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ErrorScreenBinding>(this, LayoutIds.errorScreenActivity)
    }
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var networkManager: NetworkManager

    private lateinit var receiver: BroadcastReceiver
    private var registered: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so networkManager is set before any lifecycle
        // code runs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        scheduleCloseButton()
        binding.closeButton.setOnClickListener {
            networkManager.markClosedByUser(true)
            finish()
        }
    }

    // Reveals the close button after five seconds.
    private fun scheduleCloseButton() {
        // The timer runs on the io scheduler, and the result is observed on the main thread
        // because the view may only be changed there.
        val scheduled = Completable.timer(5000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                binding.closeButton.visibility = View.VISIBLE
            })
        // Holding the subscription lets onDestroy cancel it, so the button is not touched after
        // the activity is gone.
        disposables.add(scheduled)
    }

    override fun onBackPressed() {
        // do nothing
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // A new receiver is built on each start; any matching broadcast finishes the screen,
        // whatever the intent carries.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }

        registerReceiver(receiver, IntentFilter("internetAvailable"))
        registered = true
    }

    override fun onStop() {
        // The flag keeps onStop from unregistering a receiver that is not registered, which would
        // throw IllegalArgumentException.
        if (registered) {
            unregisterReceiver(receiver)
            registered = false
        }
        super.onStop()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ErrorScreenActivity::class.java)
        }
    }
}
