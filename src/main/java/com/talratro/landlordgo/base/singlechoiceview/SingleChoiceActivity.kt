/*
 * Shows a titled list of choices and hands the picked one back to the caller as an activity
 * result. Callers build the intent with newIntent or its sort and language helpers, which pack the
 * title, the items as an ArrayList and two flags into extras. onCreate reads these back, hides or
 * wires the clear button, and points every item's onSelect at handleChoice. A pick marks that item
 * selected, sets RESULT_OK with either the whole model or only its id, and closes after 500 ms.
 * Dismissing or going back sets no result.
 */
package com.talratro.landlordgo.base.singlechoiceview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.StringIds
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.onesky.LanguageItemModel
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.databinding.SingleChoiceBinding
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject

class SingleChoiceActivity : DaggerAppCompatActivity() {

    @Inject
    lateinit var audioPlayer: AudioPlayer

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SingleChoiceBinding>(this, LayoutIds.SINGLE_CHOICE)
    }

    private val disposables = CompositeDisposable()

    private fun handleChoice(model: ChoiceViewModel) {
        audioPlayer.playClick()
        // Selection is rebuilt by id: with ids a, b, c and b picked, the flags become false, true,
        // false; items sharing an id would all be marked.
        binding.items = binding.items?.map { it.copy(selected = it.id == model.id) }
        // The flag defaults to false, so without the extra only the id is returned.
        if (intent.getBooleanExtra(RETURN_MODEL, false)) {
            returnModel(model)
        } else {
            returnId(model.id)
        }
    }

    private fun returnModel(model: ChoiceViewModel) {
        val intent = Intent()
        intent.putExtra(MODEL, model)
        setResult(Activity.RESULT_OK, intent)
        finishDelayed()
    }

    private fun returnId(id: String) {
        val intent = Intent()
        intent.putExtra(ID, id)
        setResult(Activity.RESULT_OK, intent)
        finishDelayed()
    }

    private fun finishDelayed() {
        // The close is posted 500 ms later, so the result is set first and the list shows its new
        // selection until the screen goes.
        Handler().postDelayed({ ActivityNavigator.closeActivity(this) }, 500)
    }

    override fun onBackPressed() {
        // Audio is stopped before super closes the screen.
        audioPlayer.stop()
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val clearVisible = intent.getBooleanExtra(SHOW_CLEAR_BUTTON, false)
        // The extra defaults to false, so the clear button stays hidden unless a caller asks for
        // it.
        if (!clearVisible) {
            binding.clearButton.visibility = View.GONE
        } else {
            binding.clearButton.setOnClickListener {
                binding.items = binding.items?.map { it.copy(selected = false) }
                // Clearing always returns the literal id "empty" through the id path, even when
                // RETURN_MODEL is set.
                returnId("empty")
            }
        }
        // A title is required; starting the screen without one throws at creation.
        val title = intent.getStringExtra(TITLE) ?: throw IllegalArgumentException()
        binding.title = title
        @Suppress("UNCHECKED_CAST")
        val items = intent.getSerializableExtra(CHOICES) as List<ChoiceViewModel>
        // Each item's onSelect is replaced with handleChoice, so any callback in the passed models
        // is ignored.
        binding.items = items.map { i -> i.copy(onSelect = { handleChoice(it) }) }
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        binding.dismissView.setOnDismissListener { finish() }
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private const val TITLE: String = "title"
        private const val CHOICES: String = "choices"
        private const val MODEL: String = "model"
        private const val ID: String = "id"
        private const val SHOW_CLEAR_BUTTON: String = "show_clear_button"
        private const val RETURN_MODEL: String = "return_model"

        /**
         * Sort keys map to choices by name, and the key matching currentSort's name starts
         * selected; a null currentSort leaves none selected. Results come back as the key's name,
         * with the clear button available.
         */
        fun <T> newSortIntent(
            context: Context,
            sortKeys: List<SortKey<T>>,
            currentSort: SortKey<T>?
        ): Intent {
            return newIntent(
                context,
                title = LocalisationManager.getString(context, StringIds.SORT_TITLE),
                showClearButton = true,
                returnModel = false,
                items = sortKeys.map {
                    ChoiceViewModel(
                        id = it.name,
                        title = LocalisationManager.getString(context, it.titleRes),
                        icon = it.iconRes,
                        selected = it.name == currentSort?.name
                    )
                }
            )
        }

        /**
         * Languages use the locale as id, mark the one equal to currentLanguage, and return the
         * whole model with no clear button.
         */
        fun newLanguageIntent(
            context: Context,
            items: List<LanguageItemModel>,
            currentLanguage: String
        ): Intent {
            val title =
                LocalisationManager.getString(context, StringIds.LANGUAGE_TITLE)
            return newIntent(
                context,
                title,
                items.map {
                    ChoiceViewModel(
                        id = it.locale,
                        title = it.localisedName,
                        selected = it.locale == currentLanguage
                    )
                },
                showClearButton = false,
                returnModel = true
            )
        }

        fun newIntent(
            context: Context,
            title: String,
            items: List<ChoiceViewModel>,
            showClearButton: Boolean,
            returnModel: Boolean
        ): Intent {
            return Intent(context, SingleChoiceActivity::class.java).apply {
                putExtra(TITLE, title)
                // The list is copied into an ArrayList so it can be stored as a Serializable
                // extra, which onCreate casts back to a List.
                putExtra(CHOICES, ArrayList(items))
                putExtra(SHOW_CLEAR_BUTTON, showClearButton)
                putExtra(RETURN_MODEL, returnModel)
            }
        }
    }
}
