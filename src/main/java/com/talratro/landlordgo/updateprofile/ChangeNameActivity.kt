/*
 * Lets the player change their display name: the current name and the change cost are loaded from
 * the presenter, availability is checked once typing pauses, and the entered text is submitted.
 * Every Rx subscription goes into one CompositeDisposable and every delayed check into one
 * Handler, and onDestroy clears both. Any failure sent to complain hides the form and shows an
 * error screen whose retry reloads the name and the cost. Several callbacks set the submit
 * button's enabled flag, so whichever of them runs last decides it.
 */
package com.talratro.landlordgo.updateprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.RetryListener
import com.talratro.landlordgo.base.text.NameTextWatcher
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.changename.ChangeNamePresenter
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.databinding.ActivityChangeNameBinding
import com.talratro.landlordgo.base.views.ErrorLayout
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity

class ChangeNameActivity : DaggerAppCompatActivity(), ChangeNameView, ErrorScreenHandler {
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, ChangeNameActivity::class.java)
    }

    @Inject
    lateinit var presenter: ChangeNamePresenter

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * The first access inflates the layout and sets it as the content view, so the views exist
     * from whichever call touches binding first.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityChangeNameBinding>(
            this,
            R.layout.activity_change_name
        )
    }

    private val disposables = CompositeDisposable()
    private val handler = Handler()
    /**
     * Time in ms of the latest keystroke; each delayed check compares against it and drops itself
     * when newer input followed.
     */
    private var lastInputTime: Long = 0
    /** Whether the cost response allows the change; a free name does not lift it. */
    private var changeAllowed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.view = this
        loadCurrentName()
        setupListeners()
        loadCostAndEnabled()
        setupErrorLayout()
        setupNameWatcher()
    }

    override fun onDestroy() {
        // The null token removes every pending empty check, so none of them fires after
        // destruction.
        handler.removeCallbacksAndMessages(null)
        disposables.dispose()
        super.onDestroy()
    }

    override val errorLayout: ErrorLayout
        get() = binding.errorLayout

    override fun setLoading(loading: Boolean) {
        binding.isLoading = loading
    }

    private fun setupErrorLayout() {
        binding.errorLayout.setRetryListener(object : RetryListener {
            override fun onRetry() {
                loadCurrentName()
                loadCostAndEnabled()
            }
        })
    }

    private fun setupListeners() {
        // Dismissing by drag stops the audio and closes the screen without submitting.
        binding.dragDismissLayout.setOnDismissListener {
            audioPlayer.stop()
            finish()
        }

        binding.rootView.setOnClickListener { hideKeyboard(it) }

        binding.changeNameButton.setOnClickListener {
            audioPlayer.playClick()
            submitName()
        }
    }

    private fun setupNameWatcher() {
        binding.isSubmitEnabled = true

        binding.userNameText.addTextChangedListener(NameTextWatcher {
            lastInputTime = now()
            scheduleEmptyCheck()
        })
    }

    private fun loadCurrentName() {
        disposables.add(
            presenter.currentName()
                .subscribe({ binding.userNameText.setText(it) }, ::complain)
        )
    }

    override fun loadCostAndEnabled() {
        disposables.add(
            presenter.costAndState().subscribe({
                setChangeNameGroupVisible()
                binding.cost = it.first
                // Kept so that a later availability result cannot re-enable submit when the cost
                // response refused the change.
                changeAllowed = it.second
                binding.isSubmitEnabled = it.second
            }, ::complain)
        )
    }

    private fun submitName() =
        disposables.add(presenter.updateName(binding.userNameText.text.toString()).subscribe({
            setChangeNameGroupVisible()
            onNameChangeSuccess()
        }, { ex ->
            if (!ErrorHandler.handle(ex) { binding.isSubmitEnabled = false }) {
                complain(ex)
            }
        })
        )

    override fun onNameChangeSuccess() {
        // The cost stays null until the cost response sets it, and while null both tracking and
        // the animation are skipped; a zero cost is tracked but shows no coins.
        binding.cost?.let {
            analyticsManager.trackCost(it)
            if (it > 0) {
                CashCoinsAnimator.playAnimation(
                    binding.changeNameButton,
                    binding.cashCoinsAnimation
                ) {}
            }
        }

        // The screen closes only after the profile request succeeds; a failure keeps it open
        // behind the error screen.
        disposables.add(
            presenter.playerProfile().subscribe(
                { finish() },
                ::complain
            )
        )
    }

    private fun complain(error: Throwable) {
        // Hiding the form lets the error screen take its place, and its retry reloads both the
        // name and the cost.
        setChangeNameGroupVisible(visible = false)
        showErrorScreen(error, binding.rootView, {
            loadCurrentName()
            loadCostAndEnabled()
        }, supportFragmentManager)
    }

    // Checks the name only when no further input arrived during the delay
    private fun scheduleEmptyCheck() = handler.postDelayed({
        // Example: keystrokes at 0 and 300 ms queue checks that run at 500 and 800 ms; at 500 the
        // gap is 200, so that check is skipped, and at 800 the gap is 500, so only the second
        // check runs.
        if (now() - lastInputTime > 450) {
            if (binding.userNameText.text.toString().isEmpty()) {
                binding.isSubmitEnabled = false
            } else {
                // A true result from checkAvailability disables submit; a false one enables it
                // where the cost response allows the change.
                checkNameAvailability()
            }
        }
    }, 500)

    private fun checkNameAvailability() {
        disposables.add(
            presenter.checkAvailability(binding.userNameText.text.toString())
                .subscribe({ binding.isSubmitEnabled = !it && changeAllowed }, ::complain)
        )
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setChangeNameGroupVisible(visible: Boolean = true) {
        // GONE rather than INVISIBLE, so the hidden group frees its space in the layout.
        binding.changeNameGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun now() = System.currentTimeMillis()
}
