/*
 * Shows a registration reminder popup whose title and message come from a parcelable view model
 * stored in the launching intent under "model". createIntent writes that key, and setupViewModel
 * reads it back into the data binding. Tapping login plays a click, opens the auth screen and
 * closes the popup; dismissing it releases the audio player and closes it.
 */
package com.talratro.landlordgo.registration

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.auth.AuthActivity
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.ui.FullScreen
import com.talratro.landlordgo.databinding.ActivityRegisterPopupBinding
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import dagger.android.support.DaggerAppCompatActivity

class RegisterPopupActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var queueManager: PopupQueueManager

    /**
     * The layout is inflated and set as content the first time binding is read, which in onCreate
     * happens inside setupLoginButton, after super.onCreate.
     */
    private val binding by lazy<ActivityRegisterPopupBinding>(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView(this,
            R.layout.activity_register_popup
        )
    }

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full-screen mode is applied on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            FullScreen.apply(this)
        }

        setupLoginButton()
        setupViewModel()
    }

    override fun onDestroy() {
        // The shared popup queue is emptied whenever this popup is destroyed, whether by login,
        // dismissal or the system.
        queueManager.clear()
        disposables.dispose()
        super.onDestroy()
    }

    private fun setupLoginButton() {
        binding.loginButton.setOnClickListener {
            audioPlayer.playClick()
            startActivity(AuthActivity.createIntent(this))
            finish()
        }
    }

    private fun setupViewModel() {
        binding.haulerView.setOnDismissListener {
            audioPlayer.release()
            finish()
        }
        // Reads the same "model" key that createIntent writes, and the binding shows that view
        // model's values.
        binding.viewModel = intent.getParcelableExtra("model")
    }


    companion object Launcher {

        fun createIntent(context: Context, viewModel: RegisterPopupViewModel): Intent {
            return Intent(context, RegisterPopupActivity::class.java).apply {
                putExtra("model", viewModel)
            }
        }
    }
}
