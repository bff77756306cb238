/*
 * Debug screen that lets a tester open the game's activities, dialogs and error screens with
 * sample data, and reset stored state. onCreate first fills the data-binding layout, then
 * subscribes one RxBinding click stream per button. Every subscription goes into a single
 * CompositeDisposable that onDestroy disposes. Most actions read or write the injected Persistence
 * store before opening another screen, and several then finish this activity.
 */
package com.talratro.landlordgo.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.google.firebase.auth.FirebaseAuth
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.view.longClicks
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.base.adapter.DataBindingRecyclerAdapter.Holder
import com.talratro.landlordgo.base.bank.SpecialOfferActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersRepository
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenDialog
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreen
import com.talratro.landlordgo.base.healthcheck.FullScreenWebViewActivity
import com.talratro.landlordgo.base.model.Player
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.offer.OfferFragment
import com.talratro.landlordgo.base.offer.OfferDialogModel
import com.talratro.landlordgo.base.offer.PropertyOffer
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.base.specialoffer.SpecialOffer
import com.talratro.landlordgo.base.specialoffer.SpecialOfferRepository
import com.talratro.landlordgo.base.store.LevelUpStore
import com.talratro.landlordgo.base.venue.Address
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.venue.Venue2
import com.talratro.landlordgo.base.venue.Venue2Category
import com.talratro.landlordgo.databinding.ActivityDebugBinding
import com.talratro.landlordgo.databinding.ViewDebugPromoItemBinding
import com.talratro.landlordgo.levelup.LevelUpActivity
import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.registration.RegisterPopupViewModel
import com.talratro.landlordgo.splash.SplashActivity
import com.talratro.landlordgo.tutorial.TutorialActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryHireActivity
import com.talratro.landlordgo.welcomeback.CashState
import com.talratro.landlordgo.welcomeback.WelcomeBackActivity
import com.talratro.landlordgo.welcomeback.WelcomeBackModel
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Dagger injects the fields below before onCreate runs, so every handler can use them without null
 * checks.
 */
class DebugActivity : DaggerAppCompatActivity() {

    /**
     * Only read once, in setupPromoList, to show the current value as text.
     */
    @Inject
    lateinit var levelUpStore: LevelUpStore<Int>

    @Inject
    lateinit var configManager: ConfigManager

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var remoteConfigManager: RemoteConfig

    /**
     * Receives an offer in showSpecialOffer and is cleared in resetSpecialOffers together with
     * specialOffersRepo.
     */
    @Inject
    lateinit var specialOfferRepo: SpecialOfferRepository

    @Inject
    lateinit var specialOffersRepo: SpecialOffersRepository

    /**
     * Holds every click subscription and the config request from openLevelUp, so all of them stop
     * when onDestroy disposes it.
     */
    private val disposables = CompositeDisposable()
    /**
     * The first access inflates the layout and calls setContentView. That first access is in
     * setupPromoList during onCreate, so the content view is set before any click stream is bound.
     */
    private val binding by lazy(LazyThreadSafetyMode.PUBLICATION) {
        DataBindingUtil.setContentView<ActivityDebugBinding>(this, R.layout.activity_debug)
    }

    // Sample venue used by the debug property offer
    private val venue = Venue2(
            id = "examplestudio",
            name = "Example Studio",
            address = Address(city = "Kraków", country = "Polska"),
            location = Location(latitude = 50.0210523, longitude = 19.8837793),
            isSpecial = true,
            unlockedByLevel = 12,
            category = Venue2Category(
                    id = "gaming studios",
                    valuationLevel = 2
            )
    )

    /**
     * Builds a throwaway player whose name is a random UUID. The id is that same UUID, or the
     * stored player id when isCurrentPlayer is true. The level is always 1 to 500: a random value
     * of 0.9999 gives 499.95, which truncates to 499 and becomes 500, while 0.0 gives 1.
     */
    private fun createPlayer(isCurrentPlayer: Boolean = false): Player {
        val playerName = UUID.randomUUID().toString()
        val playerId = if (isCurrentPlayer) persistence.playerId else playerName
        val level = (Math.random() * 500).toInt() + 1
        val avatarThumb = "http://images.example/avatar-thumbnail"
        val avatarImage = "https://assets.studio.example/avatars/img_a012"
        return Player(playerId, playerName, level, avatarThumb, avatarImage)
    }

    /**
     * Turns text-field input into a level. "12" gives 12, but "", "abc" and "9999999999" all throw
     * NumberFormatException and give 0.
     */
    private fun parseIntOrZero(string: String): Int {
        return try {
            Integer.parseInt(string)
        } catch (e: NumberFormatException) {
            0
        }

    }

    /**
     * setupPromoList must run before bindClickListeners because it is the first to touch binding,
     * and that access sets the content view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPromoList()
        bindClickListeners()
    }

    /**
     * Disposing before super stops late clicks or a late config result from starting activities
     * while this one is being destroyed.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Inside with(binding), the view names and the playerId below resolve to properties of the
     * binding.
     */
    private fun bindClickListeners() = with(binding) {
        disposables.add(
                binding.playerIdView.longClicks()
                        .subscribe {
                            // Copies the shown player id to the clipboard
                            val clipboard = root.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // playerId is the binding variable set in setupPromoList, so the
                            // copied text is whatever id was shown when the screen opened.
                            clipboard.setPrimaryClip(ClipData.newPlainText("playerId", playerId))
                        }
        )

        disposables.add(
                levelUpButton.clicks()
                        .subscribe({ openLevelUp() })
        )

        disposables.add(
                welcomeBackButton.clicks()
                        .subscribe({ openWelcomeBack() })
        )

        disposables.add(
                recoveryCashButton.clicks()
                        .subscribe({ openCashRecovery() })
        )

        disposables.add(
                logoutButon.clicks()
                        .subscribe({ logout() })
        )

        disposables.add(
                maintenanceButton.clicks()
                        .subscribe({ showMaintenanceError() })
        )

        disposables.add(
                unknownErrorButon.clicks()
                        .subscribe({ showUnknownError() })
        )

        disposables.add(
                cashRecoveryHireButton.clicks()
                        .subscribe({ openCashRecoveryHire() })
        )

        disposables.add(
                registerReminderButton.clicks()
                        .subscribe({ openRegisterPopup() })
        )

        disposables.add(
                healthCheckButton.clicks()
                        .subscribe({ openHealthCheck() })
        )

        disposables.add(
                showOfferButton.clicks()
                        .subscribe({ showOfferDialog() })
        )

        disposables.add(
                resetToDefaultsButton.clicks()
                        .subscribe({ resetToDefaults() })
        )

        disposables.add(
                startTutorialButton.clicks()
                        .subscribe({
                            // The tutorial state is written before TutorialActivity is started.
                            persistence.setTutorialState("NOT_INITIALIZED")
                            startActivity(TutorialActivity.createIntent(this@DebugActivity))
                        })
        )

        disposables.add(
                resetSpecialOffersButton.clicks()
                        .subscribe({ resetSpecialOffers() })
        )

        disposables.add(
                rateUsButton.clicks()
                        .subscribe({ openRateUs() })
        )
    }

    /**
     * Empties both special-offer stores, then closes the debug screen.
     */
    private fun resetSpecialOffers() {
        specialOfferRepo.clear()
        specialOffersRepo.reset()
        finish()
    }

    /**
     * Overwrites the stored agent, rating, sort, filter, intro, welcome, notification and web-view
     * values with fixed defaults. The screen stays open and only a toast confirms the reset.
     */
    private fun resetToDefaults() {
        persistence.setAgentId(0)
        persistence.setAppRated(false)
        persistence.setSortBy("no sort")
        persistence.setSortMode("no sort")
        persistence.setSortOrder("no sort")
        persistence.setFilterBy("no filter")
        persistence.setFilterMode("no filter")
        persistence.setFilterValue("no filter")
        persistence.setHasSeenIntro(true)
        persistence.setHasSeenWelcome(true)
        persistence.setNotificationsEnabled(false)
        persistence.setDismissedWebViewUrl("")
        showToast("RESET: AGENT, FILTER, SORT, RATE US and SESSION COUNTER")

    }

    private fun openCashRecoveryHire() {
        // Opens the hire screen with the fixed amount 100000.
        ActivityNavigator.navigate(this, CashRecoveryHireActivity.createIntent(this, 100000))
    }

    private fun setupPromoList() {
        binding.apply {
            this.playerId = persistence.playerId
            this.levelUp = levelUpStore.get().toString()
            // Each row of the promo list is a special offer from remote config, and a tap on a row
            // is passed to showSpecialOffer.
            this.promoList.adapter = OfferAdapter(remoteConfigManager.getSpecialOffers(), ::showSpecialOffer)
        }
    }

    /**
     * Sets the dismissed web-view URL first, then opens the configured health-check page in a
     * full-screen web view. With no model it shows a toast. A model whose url is null does nothing
     * at all.
     */
    private fun openHealthCheck() {
        persistence.setDismissedWebViewUrl("NOT_INITIALIZED")
        val model = remoteConfigManager.getHealthCheck()
        if (model != null) {
            model.url?.let {
                startActivity(FullScreenWebViewActivity.createIntent(this, it, true))
            }
        } else {
            showToast("NO HEALTH CHECK IN CONFIG")
        }
    }

    /**
     * Levels come from the two text fields, with bad input counting as 0. From "3" to "5"
     * continues. From "5" to "5", or two empty fields (0 and 0), shows the toast. From "" to "4"
     * continues as 0 to 4.
     */
    private fun openLevelUp() {
        val oldLevel = parseIntOrZero(binding.fromLevel.text.toString())
        val newLevel = parseIntOrZero(binding.toLevel.text.toString())

        if (newLevel <= oldLevel) {
            showToast("The new level has to be greater than the old level")
        } else {
            // LevelUpActivity needs the loaded config, so the launch waits for it. observeOn moves
            // the result to the main thread, where reading the checkbox and starting activities
            // must happen.
            disposables.add(
                    configManager.getConfig().toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // The checkbox is read when the config arrives, not when the
                                // button was tapped.
                                if (binding.resetRateUs.isChecked) persistence.setAppRated(false)
                                startActivity(LevelUpActivity.createIntent(this, oldLevel, newLevel, it))
                                finish()
                            })
        }
    }

    private fun showMaintenanceError() {
        val dialog = ErrorScreenDialog.create(ErrorScreen.MAINTENANCE)
        dialog.show(supportFragmentManager, dialog.tag)
    }


    /**
     * Shows the offer overlay with a made-up offer: a random seller, the current player as buyer,
     * and an expiry three hours from now.
     */
    private fun showOfferDialog() {
        val eventId = persistence.playerId
        val eventIcon = PropertyIcon(assetUrl = "https://assets.studio.example/markers/collection.food/category.groceryStore/xxhdpi.webp")

        val eventSnapshot = PropertyOffer(
                id = UUID.randomUUID().toString(),
                seller = createPlayer(),
                buyer = createPlayer(true),
                offer = PropertyOffer.Offer(
                        amount = 110000
                ),
                isCounterOffer = false,
                activeUntil = Date(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(3)),
                property = PropertyOffer.Property(
                        venue = venue,
                        shareValue = 100000,
                        shares = 1
                )

        )
        val eventActions = listOf(
                LocalisationManager.getString(this, R.string.propertyoffer_player_made_offer),
                LocalisationManager.getString(this, R.string.propertyoffer_player_made_counter_offer),
                LocalisationManager.getString(this, R.string.propertyoffer_make_counter_offer)
        )
        val model = OfferDialogModel(
                eventId = eventId,
                eventIcon = eventIcon,
                eventSnapshot = eventSnapshot,
                eventActions = eventActions,
                isCounterOffer = false
        )

        // Adds the fragment only while the overlay container is empty, so repeated taps do not
        // stack several offer fragments.
        if (supportFragmentManager.findFragmentById(R.id.overlay) == null) {
            OfferFragment.newInstance(model).showIn(R.id.overlay, supportFragmentManager)
        }
    }

    private fun logout() {
        // Signs out of Firebase, then clears the stored id, token and logged-in flag, so nothing
        // from the old session is left.
        FirebaseAuth.getInstance().signOut()
        persistence.playerId = ""
        persistence.authToken = ""
        persistence.setLoggedIn(false)
        val i = Intent(this, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every existing activity, leaving the splash screen as
        // the only one in the new task.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
        finish()
    }

    private fun openRateUs() {
        ActivityNavigator.navigate(this, RateUsActivity.createIntent(this))
    }

    private fun openCashRecovery() {
        // Opens cash recovery with a fixed sample CashState and closes the debug screen.
        val cashState = CashState(10000L, 1, 10)
        ActivityNavigator.navigate(this, CashRecoveryActivity.createIntent(this, cashState))
        finish()
    }

    private fun openRegisterPopup() {
        // The popup's title and message both come from the SECURE_PROGRESS reminder's resource
        // ids, resolved through LocalisationManager.
        val registrationReminder = MainActivity.RegistrationReminder.SECURE_PROGRESS
        startActivity(RegisterPopupActivity.createIntent(this, RegisterPopupViewModel(
                LocalisationManager.getString(this, registrationReminder.getTitleRes()),
                LocalisationManager.getString(this, registrationReminder.getMessageRes())
        )))
    }

    private fun showSpecialOffer(specialOffer: SpecialOffer) {
        // The offer is stored in the repository before navigating, and SpecialOfferActivity is
        // opened with the source string "debug".
        specialOfferRepo.addSpecialOffer(specialOffer)
        ActivityNavigator.navigate(this, SpecialOfferActivity.createIntent(this, "debug"))
    }

    private fun showUnknownError() {
        val dialog = ErrorScreenDialog.create(ErrorScreen.ERROR_UNHANDLED)
        dialog.show(supportFragmentManager, dialog.tag)
    }

    private fun openWelcomeBack() {
        // The background timestamp is set to -1 before WelcomeBackActivity opens with a default
        // model, and this screen then finishes.
        persistence.setBackgroundTimestamp(-1)
        ActivityNavigator.navigate(this, WelcomeBackActivity.createIntent(this, WelcomeBackModel()))
        finish()
    }

    private fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    /**
     * Plain adapter over a fixed list: the item count never changes after construction, and each
     * row reports its offer through callback.
     */
    private class OfferAdapter(
            private val items: List<SpecialOffer>,
            private val callback: (SpecialOffer) -> Unit
    ) : RecyclerView.Adapter<Holder<ViewDebugPromoItemBinding>>() {
        /**
         * executePendingBindings applies the icon URL and UUID at once, so a recycled row does not
         * show the previous offer's data for a frame.
         */
        override fun onBindViewHolder(holder: Holder<ViewDebugPromoItemBinding>, position: Int) {
            val offer = items[position]
            holder.binding.apply {
                setIconURL(offer.iconURL)
                setUUID(offer.UUID)
                // The listener is replaced on every bind, so a recycled row always reports the
                // offer now bound at that position.
                root.setOnClickListener { callback.invoke(offer) }
            }
            holder.binding.executePendingBindings()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<ViewDebugPromoItemBinding> {
            // attachToRoot is false because the RecyclerView adds the row view itself. The Holder
            // keeps the binding for onBindViewHolder.
            val binding = DataBindingUtil.inflate<ViewDebugPromoItemBinding>(LayoutInflater.from(parent.context), R.layout.view_debug_promo_item, parent, false)
            return Holder(binding)
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }
}
