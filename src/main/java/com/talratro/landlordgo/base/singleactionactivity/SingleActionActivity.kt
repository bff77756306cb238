/*
 * Shows one screen with an image and a button that runs a Completable from a provider kept in the
 * companion object, and closes once that action succeeds. newIntent stores the provider statically
 * and puts the model in the intent; onCreate binds the model and wires the button and dismiss
 * view. runAction subscribes on the io scheduler, delivers on the main thread and reports progress
 * through binding.loading. On success it plays a sound and sets RESULT_OK, then either finishes at
 * once or first takes coins off the toolbar and animates. Errors open an error screen, and every
 * subscription sits in one CompositeDisposable disposed in onDestroy.
 */
package com.talratro.landlordgo.base.singleactionactivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.rx.withLoadingCompletable
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.databinding.SingleActionBinding
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import com.jakewharton.rxrelay2.Relay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SingleActionActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    companion object {
        // Set by newIntent and cleared when the screen finishes.
        private var actionProvider: ActionProvider? = null

        fun newIntent(
            context: Context,
            model: SingleActionModel,
            actionProvider: ActionProvider
        ): Intent {
            return Intent(context, SingleActionActivity::class.java).apply {
                // The provider is set as a side effect of building the intent, so the latest
                // newIntent call wins for whichever screen starts next.
                Companion.actionProvider = actionProvider
                // The key is the model's runtime class name, while bindModel reads
                // SingleActionModel's class name, so the model is found only when its class is
                // exactly SingleActionModel.
                putExtra(model.javaClass.name, model)
            }
        }
    }

    @Inject
    lateinit var audioPlayer: AudioPlayer
    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    /**
     * The first access runs setContentView, so the first binding use in onCreate inflates the
     * layout; no locking is used, so it is only touched on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SingleActionBinding>(this, LayoutIds.SINGLE_ACTION)
    }

    private val disposables = CompositeDisposable()

    private fun bindModel() {
        // as? gives null when the extra is missing or of another type; the image and button text
        // then keep the layout's values.
        val model = intent.getSerializableExtra(SingleActionModel::class.java.name) as? SingleActionModel
        binding.model = model
        model?.let {
            binding.backgroundImage.setImageResource(it.imageRes)
            binding.actionButton.text = it.buttonText
        }
    }

    private fun runAction() {
        // With no provider, for example after a finished screen has cleared it, a click does nothing.
        actionProvider?.createAction()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoadingCompletable { binding.loading = it }
            ?.subscribe(
                {
                    audioPlayer.playSuccess()
                    setResult(Activity.RESULT_OK)
                    val model = binding.model
                    // Coins are shown only when the model asks for it; otherwise the screen closes
                    // straight after the result is set.
                    if (model != null && model.showCoins) {
                        // The cost is pushed as a negative delta, for example coins 50 gives
                        // ToolbarUpdate(coins = -50).
                        toolbarUpdateRelay.accept(
                            ToolbarUpdate(
                                coins = -model.coins
                            )
                        )
                        // finish is passed as the animation's end callback, so the screen stays
                        // open until the coins have flown.
                        CashCoinsAnimator.animateFromView(
                            binding.actionButton,
                            binding.cashCoinsAnimation,
                            { finish() }
                        )
                    } else {
                        finish()
                    }
                },
                ::complain
            )
            ?.let { disposables.add(it) }
    }

    private fun complain(error: Throwable) {
        // The retry callback only rebinds the model; the action runs again only on another button
        // click.
        showErrorScreen(error, binding.singleActionRoot, { bindModel() }, supportFragmentManager)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.actionButton.isAllCaps = false
        bindModel()
        // Dismissing leaves the result unset unless a success already set RESULT_OK.
        binding.dismissView.setOnDismissListener {
            audioPlayer.stop()
            finishAfterTransition()
        }
        binding.backgroundImage.clipToOutline = true
        binding.actionButton.setOnClickListener { runAction() }
    }

    override fun onDestroy() {
        // A later screen must get a fresh provider from newIntent; a screen made again keeps it.
        if (isFinishing) actionProvider = null
        // Disposing drops any action still in flight so its callbacks cannot reach a destroyed
        // screen.
        disposables.dispose()
        super.onDestroy()
    }
}
