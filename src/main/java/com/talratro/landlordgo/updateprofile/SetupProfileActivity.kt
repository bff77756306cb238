/*
 * Runs the one-time profile setup screen. It loads an avatar and the stored player name, lets the
 * user swap the avatar through a picker activity, offers a country list built from the device
 * locales, and checks the typed name for availability once typing pauses. Confirming starts a
 * chain: saveProfile, then observeProfile, then markSetupComplete, then finish. The state shared
 * across these steps is selectedAvatar and the lazily inflated binding. Subscriptions made at
 * creation live until onDestroy, while the post-save chain is cancelled by onPause.
 */
package com.talratro.landlordgo.updateprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.avatar.PickAvatarActivity
import com.talratro.landlordgo.base.avatar.AvatarViewModel
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.rx.withLoading
import com.talratro.landlordgo.base.rx.withLoadingCompletable
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.tutorial.tutorialdialog.CharlesDialogViewModel
import com.talratro.landlordgo.base.tutorial.TutorialDialog
import com.talratro.landlordgo.base.tutorial.TutorialType
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.RetryListener
import com.talratro.landlordgo.databinding.SetupProfileBinding
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable
import dagger.android.support.DaggerAppCompatActivity

class SetupProfileActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    companion object {
        fun createIntent(context: Context) = Intent(context, SetupProfileActivity::class.java)
    }

    @Inject
    lateinit var presenter: SetupProfilePresenter
    @Inject
    lateinit var analyticsManager: AnalyticsManager
    @Inject
    lateinit var persistence: Persistence

    /**
     * Set by loadAvatar and by a successful picker result. submitProfile does nothing while this
     * or its avatarId is null.
     */
    private var selectedAvatar: AvatarViewModel? = null

    /**
     * The first access inflates the layout and installs it as the content view; loadAvatar in
     * onCreate is the first caller. NONE means no synchronisation, so the binding must stay on the
     * main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SetupProfileBinding>(this, R.layout.activity_setup_profile)
    }

    /**
     * Disposed once in onDestroy. Anything added to a disposed CompositeDisposable is disposed at
     * once.
     */
    private val createDisposables = CompositeDisposable()
    /**
     * Cleared rather than disposed in onPause, so it stays reusable after the screen resumes.
     */
    private val pauseDisposables = CompositeDisposable()
    /** The check of the name last typed; a newer name cancels it. */
    private val nameCheck = SerialDisposable().also { createDisposables.add(it) }

    private fun loadAvatar() {
        createDisposables.add(
            presenter.observeAvatar()
                .withLoading(binding::setLoading)
                .subscribe(
                    {
                        selectedAvatar = it
                        binding.setLoading(false)
                        binding.setAvatar(it)
                        // If this arrives after bindNameInput has subscribed, the text change is
                        // not the skipped initial value, so the loaded name is checked like a
                        // typed one.
                        binding.nameText.setText(persistence.playerName)
                    },
                    ::complain
                )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 20 matches openAvatarPicker. A cancelled pick or missing data keeps the current
        // avatar.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            selectedAvatar = data.getSerializableExtra("returned_model") as AvatarViewModel
            binding.avatar = selectedAvatar
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // bindNameInput runs last, so the text watcher attaches only after the other setup steps.
        loadAvatar()
        bindErrorLayout()
        setupCountrySpinner()
        bindClickListeners()
        showTutorial()
        bindNameInput()
    }

    override fun onDestroy() {
        createDisposables.dispose()
        super.onDestroy()
    }

    /**
     * Back is ignored, so the screen only leaves through completeSetup's finish.
     */
    override fun onBackPressed() { /* Do nothing */ }

    override fun onPause() {
        pauseDisposables.clear()
        super.onPause()
    }

    // Checks the typed name once the user stops typing
    private fun bindNameInput() {
        // debounce emits off the main thread, hence observeOn before touching views. Trimming
        // before distinctUntilChanged means "Bob " followed by "Bob" triggers only one check.
        createDisposables.add(
            RxTextView.textChanges(binding.nameText)
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.toString().trim() }
                .distinctUntilChanged()
                .subscribe { text ->
                    if (text.isEmpty()) { nameCheck.set(null); binding.setNameAvailable(false) }
                    else {
                        // Setting a new disposable disposes the previous check, so only the newest
                        // name's answer reaches the binding.
                        nameCheck.set(
                            presenter.isNameTaken(text)
                                .subscribe(
                                    { isTaken ->
                                        binding.setNameAvailable(!isTaken)
                                    },
                                    ::complain
                                )
                        )
                    }
                }
        )
    }

    private fun showTutorial() {
        // Shown on every onCreate. Only the first action records analytics; the second does
        // nothing.
        with(
            TutorialDialog.newInstance(
                CharlesDialogViewModel(
                    LocalisationManager.getString(this, R.string.tutorial_registration),
                    LocalisationManager.getString(this, R.string.onboarding_button_ok),
                    state = TutorialType.INITIAL.name
                )
            )
        ) {
            setActions(
                {
                    analyticsManager.trackRegistrationTutorialConfirmed()
                },
                {
                    /* Do nothing */
                }
            )
            show(supportFragmentManager, TutorialDialog::class.simpleName)
        }
    }

    private fun bindClickListeners() {
        binding.confirmButton.setOnClickListener {
            analyticsManager.trackProfileSetupConfirmed()
            submitProfile()
        }

        binding.profileRoot.setOnClickListener {
            hideKeyboard(it)
        }

        binding.avatarSection.avatarButton.setOnClickListener {
            openAvatarPicker()
        }
    }

    private fun setupCountrySpinner() {
        // Language-only locales have a blank displayCountry and are dropped. Sorting puts repeated
        // names such as several locales for one country next to each other, and distinct keeps one
        // of each.
        val countries = Locale.getAvailableLocales().map { it.displayCountry }.filter { it.isNotBlank() }.sorted().distinct()
        // "NOT_INITIALIZED" means no stored code, so the device default country is used. A
        // country-only Locale's displayName is just the country name, matching the list entries; a
        // name absent from the list gives index -1.
        val currentCountry = persistence.countryCode.let {
            if (it != "NOT_INITIALIZED") {
                Locale("", it).displayName
            } else {
                Locale.getDefault().displayCountry
            }
        }
        val adapter = ArrayAdapter(this, R.layout.country_spinner_item, countries)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.countrySpinner.adapter = adapter
        binding.countrySpinner.setSelection(countries.indexOf(currentCountry))
        // Tapping the surrounding field opens the spinner's dropdown.
        binding.countryField.setOnClickListener {
            binding.countrySpinner.performClick()
        }
    }

    private fun bindErrorLayout() {
        // Retry reloads the avatar and clears the shown error.
        binding.errorLayout.setRetryListener(object : RetryListener {
            override fun onRetry() {
                loadAvatar()
                binding.errorLayout.setError(null)
            }
        })
    }

    private fun getSelectedCountryCode(): String {
        // Maps the display name back to codes by scanning every locale with that name. For
        // "Germany" every match has country "DE", so the result is "DE"; names shared by several
        // codes would join as "A, B".
        val selectedCountry = binding.countrySpinner.selectedItem.toString()
        return Locale.getAvailableLocales().filter {
            it.displayCountry == selectedCountry
        }.map { it.country }.distinct().joinToString()
    }

    private fun submitProfile() {
        selectedAvatar?.avatarId?.let { avatarId ->
            createDisposables.add(
                presenter.saveProfile(avatarId, getNameText(), getSelectedCountryCode())
                    .withLoadingCompletable(binding::setSettingProfile)
                    .subscribe(
                        { loadPlayerProfile() },
                        {
                            // The callback passed to ErrorHandler.handle marks the name
                            // unavailable. Only errors it reports as unhandled reach the error
                            // screen.
                            if (!ErrorHandler.handle(it, { binding.setNameAvailable(false) })) {
                                complain(it)
                            }
                        }
                    )
            )
        }
    }

    /**
     * Runs only after the save completes, and leads into completeSetup once the profile emits.
     */
    private fun loadPlayerProfile() {
        pauseDisposables.add(
            presenter.observeProfile().subscribe(
                { completeSetup() },
                ::complain
            )
        )
    }

    private fun completeSetup() {
        pauseDisposables.add(
            presenter.markSetupComplete().subscribe(
                {
                    // finish runs whether or not the persisted flag sends the user to
                    // MainActivity.
                    if (persistence.shouldNavigateToMain()) navigateToMain()
                    finish()
                },
                ::complain
            )
        )
    }

    private fun navigateToMain() {
        startActivity(
            MainActivity.createIntent(this).apply {
                // NEW_TASK with CLEAR_TASK starts MainActivity as the only activity of a fresh
                // task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
        )
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun openAvatarPicker() {
        // Passes true and the current avatar id, which may be null. Request code 20 is the one
        // onActivityResult accepts.
        startActivityForResult(
            PickAvatarActivity.createIntent(
                this,
                true,
                selectedAvatar?.avatarId
            ),
            20
        )
    }

    private fun complain(error: Throwable) {
        // The retry reloads the avatar and reattaches click listeners. setOnClickListener replaces
        // earlier listeners, so repeated retries do not stack them.
        showErrorScreen(
            error,
            binding.profileRoot,
            {
                loadAvatar()
                bindClickListeners()
            },
            supportFragmentManager
        )
    }

    /**
     * Sends the raw, untrimmed text, whereas the availability check uses the trimmed text.
     */
    private fun getNameText() = binding.nameText.text.toString()
}
