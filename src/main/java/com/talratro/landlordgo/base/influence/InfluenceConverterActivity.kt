/*
 * Lets the user choose an amount of influence to convert into cash. The seek bar, the plus and
 * minus buttons and the invest button all hand their input to the view model. Display flows one
 * way: the view model's influence updates, observed on the main thread, go through
 * updateInfluence, which sets the text, the seek bar position and the cash label on the invest
 * button. On open, after a 200 ms delay, a count-up animation to the maximum runs through the same
 * updateInfluence and then fades in the controls. Every Rx subscription goes into one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.talratro.landlordgo.base.influence

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.jakewharton.rxbinding2.widget.userChanges
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.animation.AnimationFactory
import com.talratro.landlordgo.base.animation.fadeIn
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.balance.toBalanceAmount
import com.talratro.landlordgo.base.databinding.ActivityInfluenceConverterBinding
import com.talratro.landlordgo.base.util.format.AmountFormatter
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class InfluenceConverterActivity : DaggerAppCompatActivity() {

    /**
     * The first access happens in setupSeekBar during onCreate, and that access is what sets the
     * content view.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityInfluenceConverterBinding>(
            this,
            LayoutIds.activity_influence_converter
        )
    }

    @Inject
    lateinit var modelFactory: ViewModelProvider.Factory

    /**
     * This must not be read before injection, which DaggerAppCompatActivity performs in
     * super.onCreate.
     */
    private val viewModel: InfluenceConverterViewModel by lazy {
        modelFactory.create(InfluenceConverterViewModel::class.java)
    }

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val handler = Handler()

    @Inject
    lateinit var audioPlayer: AudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupSeekBar()
        observeInfluence()
        setupButtons()
        setupDismissListener()
    }

    private fun setupDismissListener() {
        binding.dismissLayout.setOnDismissListener {
            audioPlayer.playDismiss()
            finish()
        }
    }

    private fun setupSeekBar() {
        // The value is truncated to Int because the SeekBar bounds and progress are Ints.
        val maxInfluence = viewModel.maxInfluence().toInt()
        binding.converterSeekBar.max = maxInfluence
        // Animate the influence up to the maximum, then show the controls
        handler.postDelayed({
            val disposable = AnimationFactory.countUp(target = maxInfluence)
                .doOnComplete {
                    binding.investButton.fadeIn()
                    binding.converterSeekBar.fadeIn()
                }
                .subscribe {
                    // Animation values only update the views and are never passed to the view
                    // model. Its influence changes only through user input or its own updates.
                    updateInfluence(it.toBalanceAmount())
                }
            disposables.add(disposable)
        }, 200)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun setupButtons() {
        binding.investButton.setOnClickListener { viewModel.invest() }
        binding.decreaseInfluenceButton.setOnClickListener { viewModel.decreaseInfluence() }
        binding.increaseInfluenceButton.setOnClickListener { viewModel.increaseInfluence() }
        disposables.add(
            binding.converterSeekBar
                .userChanges()
                .skipInitialValue()
                .subscribe {
                    viewModel.setInfluence(it.toBalanceAmount())
                }
        )

    }

    private fun observeInfluence() {
        disposables.add(
            viewModel.influenceUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { updateInfluence(it) }
        )
    }

    private fun updateInfluence(influence: Long) {
        binding.influenceAmountText.text = influence.toString()
        // The Long is narrowed to Int here, the same way as the maximum.
        binding.converterSeekBar.progress = influence.toInt()
        // The price is asked of the view model for each shown amount, so during the count-up the
        // label follows every intermediate value.
        binding.investButton.text =
            "$" + AmountFormatter.formatAmount(viewModel.cashFor(influence))
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, InfluenceConverterActivity::class.java)
        }
    }
}
