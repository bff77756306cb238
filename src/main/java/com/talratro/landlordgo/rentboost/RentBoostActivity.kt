/*
 * Lets the player pick a number of rent boost days and buy the boost with coins, backed by
 * RentBoostViewModel. Render messages from the view model drive the price, the selected day and
 * the day list. The seek bar and the plus and minus buttons feed day changes back into the view
 * model. A buy click requests a purchase, and purchase runs only when the view model calls the
 * onRentBoostClicked callback given to it. Every Rx subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.talratro.landlordgo.rentboost

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.view.View
import android.view.ViewOutlineProvider
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.evravan.getrent.R
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.userChanges
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.RegistrationNavigator
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.bank.BankActivity2
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.decoration.SpacingDecoration
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.databinding.ActivityRentBoostBinding
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.registration.RegisterPopupViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.roundToInt
import dagger.android.support.DaggerAppCompatActivity
import com.jakewharton.rxrelay2.Relay
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RentBoostActivity : DaggerAppCompatActivity(), ErrorScreenHandler,
    RegistrationNavigator {


    @Inject
    lateinit var modelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    /**
     * The layout is inflated and set as content on first access, which is the buy button setup in
     * onCreate.
     */
    private val binding by lazy<ActivityRentBoostBinding>(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView(this,
            R.layout.activity_rent_boost
        )
    }

    /**
     * The view model comes straight from the injected factory when first read.
     */
    private val viewModel by lazy {
        modelFactory.create(RentBoostViewModel::class.java)
    }

    private val disposables = CompositeDisposable()

    /**
     * The toolbar is charged before the purchase is confirmed: a priceCoins of 30 sends
     * ToolbarUpdate(coins = -30), and with no message yet the charge is 0.
     */
    private fun purchase() {
        audioPlayer.stop()
        toolbarUpdateRelay.accept(
            ToolbarUpdate(coins = -(binding.message?.priceCoins
                ?: 0)
            )
        )
        // confirmPurchase runs on the IO scheduler only after the coin animation finishes, and its
        // result is handled on the main thread.
        CashCoinsAnimator.playAnimation(binding.buyButton, binding.cashCoinsAnimation) {
            val disposable = viewModel.confirmPurchase()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Analytics run only when a render message is bound, using the price and
                        // selected days shown at the moment of success.
                        binding.message?.let { renderMessage ->
                            analyticsManager.trackRentBoostPurchase(
                                renderMessage.priceCoins,
                                renderMessage.selectedDays
                            )

                            analyticsManager.logEvent("gdmn19")
                        }
                        // RESULT_OK tells the caller the boost was bought before the screen
                        // closes.
                        setResult(Activity.RESULT_OK)
                        ActivityNavigator.closeActivity(this)
                    },
                    { throwable ->
                        showError(throwable)
                    }
                )
            disposables.add(disposable)
        }
    }

    private fun refreshPrice() {
        viewModel.requestPurchase()
    }

    private fun showError(throwable: Throwable) {
        showErrorScreen(
            error = throwable,
            root = binding.boostRoot,
            action = { bindViewModel() },
            fragmentManager = this.supportFragmentManager
        )
    }

    /**
     * The message is bound first so the price and state update even if no day list exists yet.
     */
    private fun render(message: RentBoostRenderMessage) {
        binding.message = message
        val days = binding.days
        days?.let {
            // The days are rebuilt as copies where only the entry whose index equals selectedDays
            // is selected. With selectedDays 2, the third entry, labelled day 3, is selected and
            // all others are cleared.
            binding.days = days.mapIndexed { index, rentBoostDay ->
                rentBoostDay.copy(selected = index == message.selectedDays)
            }
        }
    }

    /**
     * The list starts as seven entries labelled 1 to 7. Index 1, labelled day 2, is preselected
     * until the first render message replaces the selection.
     */
    private fun setupDayItems() {
        val items = (0..6).map { day ->
            RentBoostDay(
                day + 1,
                day == 1
            )
        }.toMutableList()
        binding.days = items
    }

    /**
     * The day entries lie in one horizontal row, with small-margin spacing between them.
     */
    private fun setupDayList() = with(binding.daysList) {
        addItemDecoration(
            SpacingDecoration(
                resources.getDimension(R.dimen.margin_small).roundToInt()
            )
        )
        layoutManager = LinearLayoutManager(
            this@RentBoostActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
    }

    /**
     * showError passes this method as the retry action, so a retry runs it again.
     */
    private fun bindViewModel() {
        disposables.add(// 1. render view model
            viewModel
                .observeRenderMessages(
                    onRentBoostClicked = { purchase() },
                    onBankClicked = { openBank() }
                )
                .distinctUntilChanged()
                .subscribe(
                    { renderMessage -> render(renderMessage) },
                    { throwable -> showError(throwable) }
                )
        )

        // 2. add input: listen on change of slider
        disposables.add(
            binding.seekbar.userChanges()
                .skipInitialValue()
                .map(viewModel::updateDays)
                .subscribe()
        )

        // 3. add input: listen on increasing number of days to rent boost
        disposables.add(
            binding.daysPlusButton.clicks()
                .map { viewModel.increaseDays() }
                .subscribe { audioPlayer.playClick() }
        )

        // 4. add input: listen on decreasing number of days to rent boost
        disposables.add(
            binding.daysMinusButton.clicks()
                .map { viewModel.decreaseDays() }
                .subscribe { audioPlayer.playClick() }
        )

        // 5. listen on rent boost purchase clicks and handle errors
        disposables.add(
            binding.buyButton.clicks()
                .subscribe(
                    { viewModel.requestPurchase() },
                    { throwable -> showError(throwable) }
                )
        )
    }



    /**
     * The bank opens on top of this screen, which stays open.
     */
    private fun openBank() {
        audioPlayer.playOpen()

        startActivity(BankActivity2.intent(this))
    }

    /**
     * Builds the popup's view model from the mode's localised title and message strings and passes
     * it through RegisterPopupActivity's intent extra.
     */
    override fun openRegistration(mode: MainActivity.RegistrationReminder) {
        startActivity(
            RegisterPopupActivity.createIntent(
                this,
                RegisterPopupViewModel(
                    LocalisationManager.getString(this,
                        mode.getTitleRes()
                    ),
                    LocalisationManager.getString(this,
                        mode.getMessageRes()
                    )
                )
            )
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The popup exit transition is applied after the default back handling starts finishing
        // the activity.
        ActivityNavigator.applyPopupExitTransition(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bind step later subscribes buyButton.clicks() on the same button, and either
        // listener asks the view model for a purchase.
        binding.buyButton.setOnClickListener { refreshPrice() }

        binding.dismissContainer.setOnDismissListener {
            audioPlayer.release()
            finish()
        }

        val cornerRadius = binding.boostImage.resources.getDimension(R.dimen.corner_radius)
        // The outline rectangle reaches cornerRadius past the view's bottom, so clipping rounds
        // only the top corners. With height 200 and radius 16, the rectangle ends at 216 and the
        // bottom corners fall outside the view.
        binding.boostImage.outlineProvider = object : ViewOutlineProvider() {

            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(
                    0,
                    0,
                    view!!.width,
                    (view.height.toFloat() + cornerRadius).toInt(),
                    cornerRadius
                )
            }
        }
        binding.boostImage.clipToOutline = true

        // The day items must exist before bindViewModel, because render only reselects days when
        // the list is already bound.
        setupDayItems()
        setupDayList()
        bindViewModel()
    }

    override fun onDestroy() {
        // Disposing stops every view model and view subscription, including a purchase still in
        // flight.
        disposables.dispose()
        super.onDestroy()
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent {
            return Intent(context, RentBoostActivity::class.java)
        }
    }
}
