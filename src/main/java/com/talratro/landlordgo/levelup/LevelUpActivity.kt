/*
 * Celebrates a level-up: createIntent turns a level jump and the config into a LevelUpModel of
 * coin and feature-unlock rewards, and onCreate reads that model back from the extras. The title
 * is typed out first, and its completion callback reveals the claim button, runs the MotionLayout
 * transition and streams confetti. Profile avatars are merged into copies of the model that is
 * bound to the layout. Claiming sends the coin total to the toolbar relay and animates coins
 * toward the toolbar balance. When the coin animation ends, the activity may queue a rate-us popup
 * and then finishes; onDestroy tells the popup queue it closed and disposes all subscriptions.
 */
package com.talratro.landlordgo.levelup

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import co.evravan.getrent.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.animation.AnimationFactory
import com.talratro.landlordgo.base.animation.CashCoinsAnimator
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.decoration.SpacingDecoration
import com.talratro.landlordgo.base.levelup.LevelUpModel
import com.talratro.landlordgo.base.model.config.Config
import com.talratro.landlordgo.base.model.config.FeatureLock
import com.talratro.landlordgo.base.model.config.FeatureLockCollection
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.popupqueue.PopupQueueManager
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.rateus.RateUsConfig
import com.talratro.landlordgo.base.rewards.Reward
import com.talratro.landlordgo.base.toolbar.AppToolbarHelper
import com.talratro.landlordgo.base.toolbar.ToolbarUpdate
import com.talratro.landlordgo.base.ui.FullScreen
import com.talratro.landlordgo.databinding.ActivityLevelUpBinding
import com.talratro.landlordgo.rateus.RateUsActivity
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import com.jakewharton.rxrelay2.Relay

/**
 * This activity is started after completing a level. It has Companion within called [IntentFactory]
 * purpose of which is to create an Intent.
 */
class LevelUpActivity : DaggerAppCompatActivity() {

    private val binding: ActivityLevelUpBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityLevelUpBinding>(
            this,
            R.layout.activity_level_up
        )
    }

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var queueManager: PopupQueueManager

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var profileRepo: ProfileRepository

    @Inject
    lateinit var appToolbarHelper: AppToolbarHelper

    @Inject
    lateinit var persistence: Persistence

    @Inject
    lateinit var toolbarUpdateRelay: Relay<ToolbarUpdate>

    /**
     * Holds the profile and toolbar subscriptions so that onDestroy can dispose them together.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullScreen.apply(this)
        // The model is required: a missing extra, or one of another type, throws
        // IllegalStateException during creation.
        val model = intent.extras?.run {
            get(LevelUpModel::class.java.name) as? LevelUpModel
        } ?: throw IllegalStateException()

        observeProfile(model)
        setupRewardsList(model.rewards.size)

        // The avatar shows as loading until the delayed motion transition in setupMotionAnimation
        // clears this flag.
        binding.playerAvatar.isLoading = true

        binding.levelUpTitle.startTyping(
            typeText = LocalisationManager.getString(this, R.string.levelupproperty_level_up)
        ) {
            setupMotionAnimation()
        }

        playAudio()

        // The toolbar binding returns a disposable, which is kept so it is released in onDestroy.
        disposables.add(
            appToolbarHelper.bind(
                this,
                binding.appToolbar,
                AppToolbarHelper.ToolbarMode.VIEW_ONLY
            )
        )

        setupClickListeners()

        startDelayedAnimation()

        analyticsManager.logEvent("nnpq4v")
        // A null coin total is reported as 0.
        analyticsManager.trackLevelUp(fromLevel = model.fromLevel, numberOfCoins = model.coins ?: 0)
    }

    private fun startDelayedAnimation() {
        // The no-argument Handler uses the calling thread's looper, here the main thread, so the
        // runnable runs on the UI thread 400 ms later.
        Handler().postDelayed({
            binding.levelUpTitle.typeNextCharacter()
        }, 400)
    }

    private fun setupRewardsList(itemsCount: Int) {
        val itemDecoration = SpacingDecoration(
            itemSpacing = resources.getDimensionPixelSize(
                R.dimen.margin_tiny
            )
        )
        binding.rewardsList.addItemDecoration(itemDecoration)
        // Caps the grid at three columns and never goes below one: 0 items give 3 (a span count
        // must be at least 1), 2 give 2, and 5 give 3.
        val spanCount = if (itemsCount >= 3 || itemsCount == 0) 3 else itemsCount
        binding.rewardsList.layoutManager = GridLayoutManager(this, spanCount)
    }

    private fun setupClickListeners() {
        // The claim button and the confetti view both start the claim, and both set claimEnabled
        // first.
        binding.claimButton.setOnClickListener {
            binding.claimEnabled = true
            handleClaim()
        }
        binding.konfettiView.setOnClickListener {
            binding.claimEnabled = true
            handleClaim()
        }
    }

    private fun handleClaim() {
        // Reads back the optional extra stored by createIntent under the same key; the cast yields
        // null when the extra is absent.
        val rateUsConfig = intent.getSerializableExtra("rate_us_config") as? RateUsConfig
        audioPlayer.playClaimSound()
        // The bound model is set only after the profile emits, so a claim made before that sends 0
        // coins.
        val coins = binding.levelUpModel?.coins ?: 0
        toolbarUpdateRelay.accept(
            ToolbarUpdate(
                coins = coins
            )
        )
        CashCoinsAnimator.animateCoins(
            startingView = binding.claimButton,
            destinationView = binding.appToolbar.balanceCoins,
            container = binding.cashCoinsAnimation
        ) {
            val toLevel = binding.levelUpModel?.toLevel ?: 0
            binding.levelUpModel?.let { model ->
                val fromLevel = model.fromLevel
                // The rate-us popup is queued only when the app is not yet rated, a config was
                // passed and it allows this jump from fromLevel to toLevel.
                if (!persistence.isAppRated() && (rateUsConfig != null && rateUsConfig.canShowRateUs(toLevel, fromLevel))) {
                    Handler().postDelayed({
                        // This runs 200 ms later, after finish() has already been called below, so
                        // the popup is queued once this screen is closing.
                        queueManager.add(RateUsActivity.createIntent(this), "RATE_US")
                    }, 200)
                }
            }
            finish()
        }
    }

    private fun playAudio() {
        audioPlayer.playLevelUpMusic()
        audioPlayer.playLevelUpSound()
    }

    private fun observeProfile(model: LevelUpModel) {
        disposables.add(
            profileRepo.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Avatar> {
                        // Each emitted avatar replaces the bound model with a copy of the intent's
                        // model, so every other field keeps its value from the intent.
                        binding.levelUpModel = model.copy(avatar = it)
                    },
                    ErrorLogger
                )
        )
    }

    private fun setupMotionAnimation() {
        binding.flare.setVisibility(View.VISIBLE)
        binding.claimButton.setVisibility(View.VISIBLE)
        binding.claimButton.startAnimation(AnimationFactory.createAppearAnimation(500))
        // The cast throws ClassCastException if the layout's motionLayout view is not a
        // MotionLayout.
        val motionLayout = binding.motionLayout as MotionLayout
        // 200 ms after the claim button starts appearing, the layout moves to its end state,
        // confetti starts and the avatar stops loading.
        Handler().postDelayed({
            motionLayout.transitionToState(R.id.end)
            showConfetti()
            binding.playerAvatar.isLoading = false
        }, 200)
    }

    private fun showConfetti() {
        val size = Point()
        val avatarView = binding.playerAvatar.root
        windowManager.defaultDisplay.getSize(size)

        // Bursts in every direction from the horizontal screen centre, level with the avatar's
        // middle (its top plus half its height). It emits 200 particles per second for 500 ms, and
        // each particle fades out within 2 s.
        binding.konfettiView.build()
            .addColors(ContextCompat.getColor(this, R.color.konfetti_blue))
            .setDirection(0.0, 360.0)
            .setSpeed(5.0f, 10.0f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.RECT)
            .addSizes(
                Size(
                    resources.getDimension(
                        R.dimen.konfetti_particle_size
                    ).toInt()
                )
            )
            .setPosition(size.x / 2.0f, avatarView.top + avatarView.height / 2.0f)
            .streamFor(200, 500L)
    }

    override fun onDestroy() {
        // The queue is notified before the subscriptions are disposed and the superclass is
        // destroyed.
        queueManager.onPopupClosed()
        disposables.dispose()
        super.onDestroy()
    }

    companion object IntentFactory {
        fun createIntent(
            context: Context,
            fromLevel: Int,
            toLevel: Int,
            config: Config,
            rateUsConfig: RateUsConfig? = null
        ): Intent = Intent(context, LevelUpActivity::class.java).apply {
            // Reads every member property of FeatureLockCollection from config.featureLocks,
            // casting each to FeatureLock. Any property that is not a FeatureLock throws
            // ClassCastException. Only locks that open exactly at toLevel become feature rewards,
            // so locks for levels skipped in a multi-level jump are not listed.
            val featureLocks = FeatureLockCollection::class.memberProperties
                .filterIsInstance<KProperty1<FeatureLockCollection, Any?>>()
                .map { prop ->
                    prop.get(config.featureLocks) as FeatureLock
                }
                .filter { lock ->
                    lock.unlockLevel == toLevel
                }
                .map { lock ->
                    Reward(type = "feature", feature = lock.feature)
                }

            // At most three levels are paid: fromLevel 2 to toLevel 7 gives levels 3 to 5, and
            // fromLevel 2 to toLevel 4 gives levels 3 and 4. When toLevel is not above fromLevel,
            // the range is empty and the total is 0.
            val endLevel = if (toLevel - fromLevel >= 3) {
                fromLevel + 3
            } else toLevel

            val levels = (fromLevel + 1..endLevel).map {
                config.levels[it]
            }
            val coinRewards = levels.map {
                // A null level entry, or one with no coin amount, counts as 0 coins, and the same
                // rule applies to the total below.
                Reward.coinFactory.create(it?.coinsForLevelUp?.toLong() ?: 0)
            }

            val totalCoins = levels.sumOf {
                it?.coinsForLevelUp ?: 0
            }

            // Coin rewards come first, in level order, followed by the feature rewards.
            putExtra(
                LevelUpModel::class.java.name,
                LevelUpModel(
                    fromLevel = fromLevel,
                    toLevel = toLevel,
                    coins = totalCoins,
                    rewards = coinRewards + featureLocks
                )
            )
            // A null config is also stored, and handleClaim then queues no rate-us popup.
            putExtra("rate_us_config", rateUsConfig)
        }
    }
}
