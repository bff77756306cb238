/*
 * Runs a screen where the player edits a display name and picks a country, then submits the
 * changes through the presenter. onCreate loads the saved name, builds the country spinner from
 * the available locales, wires the listeners, and subscribes to the cost and state stream that
 * shows the form and enables the submit button. Typed names are debounced and checked for bad
 * words, which also toggles the button. A submit that changes something tracks and animates the
 * cost, reloads the profile, and returns the name and country to the caller. All subscriptions
 * share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.talratro.landlordgo.base.changename

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import com.jakewharton.rxbinding3.widget.textChanges
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.databinding.ChangeNameBinding
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.rx.withLoadingCompletable
import com.talratro.landlordgo.base.views.withErrorLayout
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * A user activity that is used to change users' names.
 */
class ChangeNameActivity: DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * Reuses the ErrorScreenHandler default behaviour unchanged.
     */
    override fun showErrorScreen(
        error: Throwable,
        root: View,
        action: () -> Unit,
        manager: FragmentManager?
    ) = super.showErrorScreen(error, root, action, manager)

    @Inject
    lateinit var presenter: ChangeNamePresenter
    @Inject lateinit var audioPlayer: AudioPlayer
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var persistence: Persistence

    /**
     * userName and country are set only after a successful submit, and returnResult sends them
     * back.
     */
    private var userName: String? = null
    private var country: String? = null

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ChangeNameActivity::class.java)
        }
    }

    private val disposables = CompositeDisposable()

    /**
     * This is the name last read from persistence; submitName compares the field text against it
     * to detect a name change.
     */
    private var savedName: String? = null

    /**
     * The first access, from populateName in onCreate, inflates the layout and sets it as the
     * content view.
     */
    private val binding: ChangeNameBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ChangeNameBinding>(
            this,
            LayoutIds.CHANGE_NAME
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing true subscribes the name watcher once; retries call populateName() without it,
        // so no duplicate watchers are added.
        populateName(true)
        setupCountrySpinner()
        bindListeners()
        observeCostAndState()
        setupErrorLayout()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun populateName(setupInputChecker: Boolean = false) {
        savedName = persistence.playerName
        binding.userNameText.setText(savedName)

        if (setupInputChecker) {
            observeNameInput()
        }
    }

    private fun hideKeyboard(view: View) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun setGroupVisible(visible: Boolean) {
        binding.changeNameGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @SuppressLint("CheckResult")
    private fun bindListeners() {
        with(binding) {
            dragDismissLayout.setOnDismissListener {
                audioPlayer.stop()
                finish()
            }

            rootView.setOnClickListener { hideKeyboard(it) }
            changeNameButton.setOnClickListener {
                audioPlayer.playClick()
                submitName()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun observeNameInput() {
        // skipInitialValue ignores the text already set from persistence. Debounce means quickly
        // typing "Bob" triggers one check. Trimming plus distinctUntilChanged keeps "Bob " from
        // rechecking after "Bob". observeOn is needed because debounce emits off the main thread.
        disposables.add(binding.userNameText.textChanges()
            .skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.toString().trim() }
            .distinctUntilChanged()
            .subscribe { name ->
                if (name.isEmpty()) {
                    // A blank name disables the button without asking the presenter.
                    binding.buttonEnabled = false
                } else {
                    checkBadWords(name)
                }
            })
    }

    private fun setupErrorLayout() {
        binding.errorLayout.setRetryListener {
            populateName()
            observeCostAndState()
        }
    }

    private fun setupCountrySpinner() {
        // Country display names come from every locale, with blanks dropped. Sorting before
        // distinct keeps the list ordered.
        val countryList = Locale.getAvailableLocales()
            .map { locale -> locale.displayCountry }
            .filter { country -> !country.isNullOrBlank() }
            .sorted()
            .distinct()

        // "NOT_INITIALIZED" means no saved code, so the device locale's country is used.
        // Locale("", code).displayName yields only the country name.
        val displayCountry = if (persistence.countryCode != "NOT_INITIALIZED") {
            Locale("", persistence.countryCode).displayName
        } else {
            Locale.getDefault().displayCountry
        }

        ArrayAdapter(this, LayoutIds.SPINNER_ITEM, countryList).apply {
            this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }.also { spinnerAdapter ->
            binding.countrySpinner.adapter = spinnerAdapter
            // indexOf gives -1 for a name missing from the list; coerceAtLeast(0) then selects the
            // first entry.
            binding.countrySpinner.setSelection(countryList.indexOf(displayCountry).coerceAtLeast(0))
            // The larger click area forwards taps so the spinner opens its dropdown.
            binding.countryClickArea.setOnClickListener {
                binding.countrySpinner.performClick()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun submitName() {
        val nameToChange = binding.userNameText.text.toString()
        val countryToChange = getSelectedCountryCode()
        val isNameChanged = nameToChange != savedName
        // The country code is derived back from the spinner's display name, so it is comparable
        // with the persisted code.
        val isCountryChanged = persistence.countryCode != getSelectedCountryCode()

        // One presenter call covers both changes, then one change each. Nothing changed completes
        // at once, which just finishes the screen.
        disposables.add(when  {
            isNameChanged && isCountryChanged -> presenter.updateNameAndCountry(nameToChange, countryToChange)
            isNameChanged -> presenter.updateName(nameToChange)
            isCountryChanged -> presenter.updateCountry(countryToChange)
            else -> Completable.complete()
        }
            .withLoadingCompletable(binding::setChangingName)
            .subscribe({

                // This stores the untrimmed text exactly as it was submitted.
                userName = nameToChange

                country = getSelectedCountryCode()

                if (isNameChanged || isCountryChanged) {
                    loadProfile()
                } else {
                    finish()
                }
            }, {
                // ErrorHandler gets a callback that disables the button; the error screen appears
                // only when handle returns false.
                if (!ErrorHandler.handle(it) { binding.buttonEnabled = false })
                    complain(it)
            })
        )
    }

    private fun checkBadWords(name: String) {
        disposables.add(presenter.checkBadWords(name)
            .subscribe({
                binding.badWords = it
                binding.buttonEnabled = !it
            }, this::complain))
    }

    private fun loadProfile() {
        // A null cost skips tracking, and the coin animation runs only for a positive cost.
        binding.cost
            ?.also { cost ->
                analyticsManager.trackCost(cost)
                if (cost > 0) CashCoinsAnimator.animateFromView(binding.changeNameButton, binding.cashCoinsAnimation) {}
            }

        // The result is returned only after the profile reload succeeds; failure shows the error
        // screen instead.
        presenter.playerProfile().subscribe({
            returnResult()
        }, this::complain).also { disposables.add(it) }
    }

    private fun returnResult() {
        val returnIntent = Intent()
        val data = Pair(userName, country)
        // Kotlin's Pair is Serializable, so it goes in as one extra, and either value may be null.
        returnIntent.putExtra("name_and_country", data)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun getSelectedCountryCode(): String {
        // The display name maps to the codes of every locale with that name. For example, all
        // locales showing "France" yield "FR", and distinct collapses them. Codes that still
        // differ are joined with ", ", and no match gives an empty string.
        return binding.countrySpinner
            .selectedItem.toString()
            .let { displayCountry ->
                Locale.getAvailableLocales()
                    .filter { locale -> locale.displayCountry == displayCountry }
                    .map { locale -> locale.country }
                    .distinct()
                    .joinToString()
            }
    }

    private fun complain(error: Throwable) {
        // Retry reloads the saved name and the cost and state, just like the error layout's retry.
        showErrorScreen(
            error = error,
            root = binding.rootView,
            action = {
                populateName()
                observeCostAndState()
            },
            manager = supportFragmentManager
        )
    }

    private fun observeCostAndState() {
        // On error the form group is hidden. On success the group is shown, and state decides
        // whether the button is enabled.
        disposables.add(withErrorLayout(presenter.costAndState(), binding.errorLayout)
            .doOnError { setGroupVisible(false) }
            .subscribe({ (cost, state) ->
                setGroupVisible(true)
                // loadProfile later reads this stored cost for tracking and animation.
                binding.cost = cost
                binding.buttonEnabled = state
            }, this::complain))
    }
}
