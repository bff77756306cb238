/*
 * Runs onboarding on one screen whose visible panel follows an OnboardingState kept both in a
 * field and in the data binding. Click listeners move the player through the greeting, terms, full
 * terms, location and settings panels, and the back key walks those steps in reverse. Granting
 * fine location, either from the system dialog or after returning from app settings, ends
 * onboarding. Depending on the remote config stage and the stored profile, it then opens the
 * tutorial, profile setup or the main screen. Config and profile are loaded at start but their
 * values are unused here, and every Rx subscription goes into one CompositeDisposable that is
 * disposed in onDestroy.
 */
package com.talratro.landlordgo.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.ExitDialogFragment
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.ui.FullScreen
import com.talratro.landlordgo.levelup.ErrorLogger
import com.talratro.landlordgo.base.model.PlayerProfile
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.remoteconfig.ConfigStage
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.databinding.OnboardingBinding
import com.talratro.landlordgo.tutorial.TutorialActivity
import com.talratro.landlordgo.updateprofile.SetupProfileActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.android.AndroidInjection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class OnboardingActivity : AppCompatActivity(), ErrorScreenHandler {

    /**
     * Panels of the flow; updateState pushes the current value into the binding along with the
     * field.
     */
    enum class OnboardingState {
        GREATINGS, TOS, READ_TOS, GPS, SETTINGS
    }

    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var configManager: ConfigManager
    @Inject
    lateinit var rxPermission: RxPermissions
    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var remoteConfig: RemoteConfig
    @Inject
    lateinit var profileRepo: ProfileRepository

    /**
     * Collects every subscription, including the new ones each error-screen retry adds, so
     * onDestroy can dispose them all at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * The first access inflates the layout and sets it as the content view, so nothing may read
     * binding before super.onCreate().
     */
    private val binding: OnboardingBinding by lazy(LazyThreadSafetyMode.PUBLICATION) { DataBindingUtil.setContentView(
            this, R.layout.activity_onboarding) }
    /**
     * onBackPressed reads this field, so change it only through updateState to keep it equal to
     * binding.state.
     */
    private var state: OnboardingState = OnboardingState.GREATINGS

    companion object {
        /**
         * Request code for the app settings screen; on return, onActivityResult checks the
         * permission again.
         */
        const val REQUEST_CODE_SETTINGS = 9002
        /**
         * Request code for profile setup; onActivityResult ignores the result code, so closing
         * setup in any way opens the main screen.
         */
        const val SETUP_PROFILE_RESULT = 345

        fun createIntent(context: Context): Intent {
            return Intent(context, OnboardingActivity::class.java)
        }
    }

    private fun updateState(newState: OnboardingState) {
        state = newState
        binding.state = newState
    }

    // Shows the error screen; retrying asks for the location permission again and reloads the config.
    private fun complain(error: Throwable) {
        showErrorScreen(error, binding.viewRoot, {
            watchLocationPermission()
            loadConfig()
        }, supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidInjection.inject(this)
        FullScreen.apply(this)
        // The terms page starts loading at creation, before the READ_TOS panel is ever shown.
        binding.tosWebView.webView.loadUrl("https://terms.example/legal/terms.html")

        binding.apply {
            // Inside apply, the left-hand state is the binding's property, so the initial
            // GREATINGS value reaches the layout without going through updateState.
            state = this@OnboardingActivity.state
            bindClickListeners()
            loadConfig()
            loadProfile()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the player returns from settings without granting, this test fails and 9002 does not
        // match the second branch, so nothing happens and the current panel stays.
        if (requestCode == REQUEST_CODE_SETTINGS && hasLocationPermission()) {
            completeOnboarding()
        } else if (requestCode == SETUP_PROFILE_RESULT) {
            openMainScreen()
        }
    }

    override fun onBackPressed() {
        // READ_TOS and GPS both step back to TOS, and only GREATINGS offers to leave, for example
        // SETTINGS, then GPS, then TOS, then GREATINGS, then the exit dialog.
        when (state) {
            OnboardingState.GREATINGS -> showExitDialog()
            OnboardingState.TOS -> updateState(OnboardingState.GREATINGS)
            OnboardingState.READ_TOS -> updateState(OnboardingState.TOS)
            OnboardingState.GPS -> updateState(OnboardingState.TOS)
            OnboardingState.SETTINGS -> updateState(OnboardingState.GPS)
        }
    }

    override fun onDestroy() {
        // Disposing before super stops pending permission, config and profile callbacks from
        // reaching the finished activity's views.
        disposables.dispose()
        super.onDestroy()
    }

    private fun loadConfig() {
        // No subscribeOn or observeOn is added here, and a failure is only logged, so a config
        // error never shows the error screen.
        disposables.add(configManager.getConfig()
                .subscribe(ConfigLoadConsumer, ConfigErrorConsumer))
    }

    /**
     * Discards the emitted config; as a stateless object, the same instance serves every
     * loadConfig call.
     */
    private object ConfigLoadConsumer : Consumer<Config> {
        override fun accept(config: Config) {}
    }

    /**
     * Unlike a profile failure, a config failure goes to ErrorLogger and not to the error screen.
     */
    private object ConfigErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ErrorLogger.accept(e)
        }
    }

    private fun loadProfile() {
        // Observed on the main thread because a failure shows the error screen, which touches
        // views; its retry loads the profile again.
        disposables.add(profileRepo.getProfile(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProfileLoadConsumer, Consumer { showErrorScreen(it, binding.viewRoot, ::loadProfile, supportFragmentManager) }))
    }

    /**
     * Discards the profile, so only a failure has a visible effect.
     */
    private object ProfileLoadConsumer : Consumer<PlayerProfile> {
        override fun accept(profile: PlayerProfile) {}
    }

    /**
     * Reached from a granted permission and from a return from settings; completion is reported to
     * analytics each time, before routing.
     */
    private fun completeOnboarding() {
        analyticsManager.onboardingComplete()
        // Any stage other than NONE opens the tutorial and finishes. With NONE, a profile that is
        // already set up goes straight to the main screen.
        when (remoteConfig.configStage) {
            ConfigStage.NONE -> {
                if (persistence.isProfileSetUp()) {
                    openMainScreen()
                } else {
                    // This activity stays alive so that onActivityResult gets SETUP_PROFILE_RESULT
                    // and can open the main screen.
                    startActivityForResult(SetupProfileActivity.createIntent(this), SETUP_PROFILE_RESULT)
                }
            }
            else -> {
                startActivity(TutorialActivity.createIntent(this))
                // Unlike openMainScreen, this path neither sets persistence.onboardingComplete nor
                // clears the task.
                finish()
            }
        }
    }

    private fun bindClickListeners() {
        with(binding) {
            // Each listener stops the audio first, so playback ends before the panel changes or a
            // dialog opens.
            greetings.greetingsSkip.setOnClickListener {
                stopAudioPlayback()
                updateState(OnboardingState.TOS)
                analyticsManager.fallbackTosClicked()
            }

            fallbackCluster.fallbackOptInCta.setOnClickListener {
                stopAudioPlayback()
                updateState(OnboardingState.GPS)
                analyticsManager.fallbackGpsClicked()
            }
            fallbackCluster.seeFullTermsCta.setOnClickListener {
                stopAudioPlayback()
                updateState(OnboardingState.READ_TOS)
                analyticsManager.seeFullTermsClicked()
            }
            // This back button in the terms view moves on to GPS, like the opt-in button, while
            // the back key returns to TOS.
            tosWebView.fallbackBack.setOnClickListener {
                stopAudioPlayback()
                updateState(OnboardingState.GPS)
                analyticsManager.fallbackGpsClicked()
            }
            // Only this button and an error-screen retry start the location permission request.
            gpsPermission.gpsOptInCta.setOnClickListener {
                stopAudioPlayback()
                watchLocationPermission()
                analyticsManager.gpsPermissionClicked()
            }
            permissionSettings.openSettings.setOnClickListener {
                stopAudioPlayback()
                openAppSettings()
            }
        }
    }

    private fun showExitDialog() {
        ExitDialogFragment().show(supportFragmentManager, ExitDialogFragment::class.java.name)
    }

    private fun openMainScreen() {
        // The flag is stored before leaving; CLEAR_TASK with NEW_TASK removes this activity and
        // everything under it, so back from the main screen cannot return here.
        persistence.onboardingComplete = true
        val intent = MainActivity.createIntent(this)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun watchLocationPermission() {
        // A grant ends onboarding at once; a denial goes to the rationale check, which decides
        // whether to show the settings panel.
        disposables.add(rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe({ granted ->
                    if (granted) {
                        completeOnboarding()
                    } else {
                        requestLocationPermission()
                    }
                }, {
                    complain(it)
                }))
    }

    // When the permission can no longer be asked for, the player is sent to the settings screen.
    private fun requestLocationPermission() {
        // Observed on the main thread because updateState writes to the binding; when a rationale
        // may still be shown, the GPS panel stays so the button can ask again.
        disposables.add(rxPermission.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showRationale ->
                    if (!showRationale) {
                        updateState(OnboardingState.SETTINGS)
                    }
                }))
    }

    private fun hasLocationPermission(): Boolean {
        // Read when the player comes back from the settings screen.
        return rxPermission.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun stopAudioPlayback() {
        audioPlayer.stop()
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI with this app's name opens this app's own details page in settings.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, REQUEST_CODE_SETTINGS)
        // Sets this activity's own result for its caller; the settings outcome is judged later in
        // onActivityResult by checking the permission.
        setResult(Activity.RESULT_OK)
    }
}
