/*
 * Shows a confirmation popup for a ConfirmationModel that the caller passes in the intent. The
 * caller learns the choice from the activity result: RESULT_OK from the action button,
 * RESULT_CANCELED from the cancel button or back. While the popup is open, it subscribes to
 * BalanceRepository and enables the action button only when the coins cover the model's cost. A
 * balance error opens the error screen, which can retry the subscription. Subscriptions are
 * collected in one CompositeDisposable that onDestroy disposes.
 */
package com.talratro.landlordgo.base.confirmation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.balance.BalanceRepository
import com.talratro.landlordgo.base.databinding.ConfirmationPopupBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode

class ConfirmationPopupActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * The content view is set on the first access, which is in onCreate after super.onCreate. NONE
     * skips locking, since the accesses here run on the main thread.
     */
    private val binding: ConfirmationPopupBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ConfirmationPopupBinding>(
            this,
            LayoutIds.activity_confirmation_popup
        )
    }

    companion object ConfirmationPopupIntentBuilder {
        fun createIntent(
            context: Context,
            model: ConfirmationModel
        ): Intent {
            val intent = Intent(context, ConfirmationPopupActivity::class.java)
            // The key must match the one loadModel reads.
            intent.putExtra("model", model)
            return intent
        }
    }

    /**
     * DaggerAppCompatActivity injects this field during super.onCreate, so it is set before
     * loadModel subscribes to it.
     */
    @Inject
    lateinit var balanceRepo: BalanceRepository

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.imageBackground.clipToOutline = true
        loadModel()
        setupButtons()
    }

    private fun setupButtons() {
        // finish is called before the exit transition is applied, so the transition replaces the
        // default close animation.
        binding.cancelButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
            ActivityNavigator.applyPopupExitTransition(this)
        }

        binding.actionButton.setOnClickListener {
            setResult(RESULT_OK)
            finish()
            ActivityNavigator.applyPopupExitTransition(this)
        }
    }

    private fun loadModel() {
        // "as?" gives null when the extra is missing or has another type. The layout then gets a
        // null model, and observeBalance treats the cost as 0.
        val model = intent.getSerializableExtra("model") as? ConfirmationModel

        binding.model = model

        observeBalance()
    }

    // Disables the action button when the player cannot afford the cost.
    private fun observeBalance() {
        // The balance is fetched on the io scheduler and delivered on the main thread, so the
        // button can be changed safely from the callback.
        val disposable = balanceRepo.balance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ balance ->
                val coins = balance.coins
                // A null model counts as cost 0. With 50 coins and a cost of 80, the button is
                // disabled, until a later balance covers the cost.
                val cost = binding.model?.cost ?: 0
                binding.actionButton.isEnabled = coins >= cost
            }, this::complain)
        disposables.add(disposable)
    }

    /**
     * The retry action calls observeBalance again, which adds a new subscription to disposables.
     */
    private fun complain(error: Throwable) {
        val view = binding.root
        showErrorScreen(error, view, { observeBalance() }, supportFragmentManager)
    }

    override fun onDestroy() {
        // Once disposed, the CompositeDisposable also disposes any subscription added to it later.
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Back does not call setResult, so the caller gets the default RESULT_CANCELED, the same
     * result as the cancel button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }
}
