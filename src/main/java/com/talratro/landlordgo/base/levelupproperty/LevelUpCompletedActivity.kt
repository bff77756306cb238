/*
 * Displays a LevelUpProperty and, if one is given, an icon for a Venue2, both read from intent
 * extras that createIntent stores under their class names. onCreate injects dependencies, requires
 * the property extra and binds it to the layout. When a venue is present, it also binds an icon
 * chosen by the venue's category and the property level, plus a category overlay. The close button
 * plays a click and finishes the activity, and the audio player is stopped and released at the end
 * of creation.
 */
package com.talratro.landlordgo.base.levelupproperty

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.talratro.landlordgo.base.propertyicon.PropertyIconManager
import com.talratro.landlordgo.base.venue.Venue2
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.databinding.ActivityLevelUpCompletedBinding

import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.AndroidInjection

class LevelUpCompletedActivity : AppCompatActivity() {

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var iconManager: PropertyIconManager

    private lateinit var binding: ActivityLevelUpCompletedBinding

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Callers build the intent here so that its keys match what onCreate reads back.
     */
    companion object IntentFactory {

        fun createIntent(
            context: Context,
            level: Int,
            networth: Long,
            venue: Venue2,
            followingLevels: Int
        ): Intent {
            val intent = Intent(context, LevelUpCompletedActivity::class.java)
            intent.putExtra(
                LevelUpProperty::class.java.name,
                LevelUpProperty(level, networth, followingLevels = followingLevels)
            )
            intent.putExtra(Venue2::class.java.name, venue)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before audioPlayer and iconManager are used below.
        AndroidInjection.inject(this)

        // A missing or wrongly typed property extra throws, because the layout cannot be bound
        // without it.
        val property = intent.extras?.get(LevelUpProperty::class.java.name) as? LevelUpProperty
            ?: throw IllegalStateException()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_level_up_completed)
        binding.property = property
        binding.closeButton.setOnClickListener {
            audioPlayer.playClick()
            finish()
        }

        (intent.extras?.get(Venue2::class.java.name) as? Venue2)?.let { venue ->
            binding.icon = iconManager.iconFor(venue.categoryId, property.level)
            binding.overlay = iconManager.overlayFor(venue.categoryId)
        }

        releaseAudio()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    private fun releaseAudio() {
        audioPlayer.stop()
        audioPlayer.release()
    }
}
