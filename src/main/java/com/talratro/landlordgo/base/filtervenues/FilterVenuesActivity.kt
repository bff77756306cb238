/*
 * Lets the player pick one venue filter: either a collection from the config or a value from 1 to
 * 5. Two switches are also shown and saved at once to persistence. A pick, or the clear button,
 * pushes its key into the mapFilterState relay, returns it as the activity result under
 * RESULT_STATE, and closes the screen. Every Rx subscription goes into one CompositeDisposable,
 * which is disposed in onDestroy. A config failure opens the error screen, with bindCollections as
 * the retry action.
 */
package com.talratro.landlordgo.base.filtervenues

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.config.ConfigManager
import com.talratro.landlordgo.base.databinding.FilterVenuesBinding
import com.talratro.landlordgo.base.decoration.SpacingDecoration
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.util.formatAsTitle
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.roundToInt
import dagger.android.support.DaggerAppCompatActivity
import javax.inject.Inject
import com.jakewharton.rxrelay2.Relay

class FilterVenuesActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    companion object IntentBuilder {

        private const val FILTER_KEY = "filter_key"
        private const val FILTER_LOCKED_VENUES = "filter_locked_venues"
        private const val RESULT_STATE = "result_state"
        /**
         * Sent by the clear button in place of a collection id or a value key.
         */
        private const val NO_FILTER = "no filter"

        /**
         * Creates an intent that opens [FilterVenuesActivity].
         */
        fun createIntent(context: Context, filterKey: String, showLockedVenuesSwitch: Boolean = false) =
                with(Intent(context, FilterVenuesActivity::class.java)) {
                    putExtra(FILTER_KEY, filterKey)
                    // bindSwitches reads this into the binding's lockedVenues; if the extra is
                    // missing, it counts as false.
                    putExtra(FILTER_LOCKED_VENUES, showLockedVenuesSwitch)
                }
    }

    //extras
    private val filterKey by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra(FILTER_KEY) }

    //view
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        // Because this is lazy, the first access inflates filter_venues through data binding and
        // sets it as the content view.
        DataBindingUtil.setContentView<FilterVenuesBinding>(this, R.layout.filter_venues)
    }

    //data
    private lateinit var resultKey: String
    private val disposables = CompositeDisposable()
    /**
     * The first collection or value click clears this, so further clicks during the 200 ms close
     * delay are ignored.
     */
    private var firstSelection = true

    //injected
    @Inject
    lateinit var config: ConfigManager
    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var mapFilterState: Relay<String>
    @Inject
    lateinit var audioPlayer: AudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_venues)

        binding.run {
            // Swiping the screen away closes it without setting a result or touching
            // mapFilterState.
            swipeDismissLayout.setOnDismissListener {
                clearFilterButton.visibility = View.GONE
                finish()
            }
        }

        bindSwitches()
        bindCollections()
        bindValueButtons()
        bindClearButton()
    }

    private fun bindClearButton() {
        binding.run {
            val disposable = clearFilterButton.clicks()
                    .subscribe {
                        resultKey = NO_FILTER
                        mapFilterState.accept(resultKey)
                        // putExtra adds the key to the launching intent and returns that intent,
                        // which then serves as the result data.
                        setResult(RESULT_OK, intent.putExtra(RESULT_STATE, resultKey))
                        // Closes at once, unlike saveResultAndClose, which waits 200 ms.
                        ActivityNavigator.closeActivity(this@FilterVenuesActivity)
                    }

            disposables.add(disposable)
        }
    }

    private fun bindCollections() {
        binding.run {
            val disposable =
                    config.getConfig().subscribe(
                            {
                                // Builds one model per config collection. A model is marked
                                // selected when its nameId equals the filterKey passed in the
                                // intent, and its clicks go to handleCollectionClick.
                                collections = it.collections.map { entry ->
                                    CollectionFilterModel(
                                            entry.value.nameId,
                                            formatAsTitle(entry.value.nameId),
                                            filterKey == entry.value.nameId,
                                            ::handleCollectionClick
                                    )
                                }
                            }, {
                        // A retry calls bindCollections again, which subscribes once more and adds
                        // a further disposable.
                        complain(it)
                    }
                    )
            disposables.add(disposable)

            collectionsList.apply {
                // A retry runs this again; the spacing is added once.
                if (itemDecorationCount == 0) addItemDecoration(SpacingDecoration(resources.getDimension(R.dimen.spacing_list_horizontal).roundToInt()))
                // Four columns per row.
                layoutManager = GridLayoutManager(this@FilterVenuesActivity, 4, GridLayoutManager.VERTICAL, false)
            }
        }
    }

    private fun bindSwitches() {
        val showLockedVenues = intent.getBooleanExtra(FILTER_LOCKED_VENUES, false)

        binding.run {

            lockedVenues = showLockedVenues

            firstSwitch.run {
                isChecked = persistence.isFirstFilterEnabled()
                // checkedChanges emits the current state when subscribed, so skipInitialValue
                // stops that value from playing a click or writing the stored value back.
                val disposable = checkedChanges()
                        .skipInitialValue()
                        .subscribe {
                            audioPlayer.playClick()
                            persistence.setFirstFilterEnabled(it)
                        }
                disposables.add(disposable)
            }

            secondSwitch.run {
                isChecked = persistence.isSecondFilterEnabled()

                val disposable = checkedChanges()
                        .skipInitialValue()
                        .subscribe {
                            audioPlayer.playClick()
                            persistence.setSecondFilterEnabled(it)
                        }
                disposables.add(disposable)
            }
        }
    }

    private fun bindValueButtons() {
        binding.run {
            // Builds five models keyed FILTER_VALUE_1 to FILTER_VALUE_5. For example, a filterKey
            // of "FILTER_VALUE_3" marks only value 3 as selected.
            values = (1..5).map { value ->
                ValueFilterModel(
                        "FILTER_VALUE_$value",
                        value,
                        filterKey == "FILTER_VALUE_$value",
                        ::handleValueClick
                )
            }
            valueList.run {
                addItemDecoration(SpacingDecoration(resources.getDimension(R.dimen.spacing_list_width).roundToInt()))
                // Five columns, so all five values fit on one row.
                layoutManager = GridLayoutManager(this@FilterVenuesActivity, 5, GridLayoutManager.VERTICAL, false)
            }
        }
    }

    private fun handleCollectionClick(model: CollectionFilterModel) {
        if (firstSelection) {
            resultKey = model.id
            firstSelection = false

            audioPlayer.playClick()

            binding.run {
                // Rebuilds the list so that only the clicked id is selected, which updates the
                // highlight before the delayed close.
                collections = collections?.map {
                    it.copy(selected = it.id == model.id)
                }
            }

            saveResultAndClose()
        }
    }

    private fun handleValueClick(model: ValueFilterModel) {
        if (firstSelection) {
            resultKey = model.key
            firstSelection = false

            audioPlayer.playClick()

            binding.run {
                values = values?.map {
                    // Matches by number, so only the tapped value stays selected.
                    it.copy(selected = it.value == model.value)
                }
            }

            saveResultAndClose()
        }
    }

    private fun saveResultAndClose() {
        mapFilterState.accept(resultKey)
        setResult(RESULT_OK, intent.putExtra(RESULT_STATE, resultKey))
        // Handler() uses the looper of the calling thread, here the UI thread; the updated
        // selection stays visible for 200 ms before the screen closes.
        Handler().postDelayed({
            ActivityNavigator.closeActivity(this@FilterVenuesActivity)
        }, 200)
    }

    override fun onBackPressed() {
        // The close sound plays first, and the popup exit transition is applied after
        // super.onBackPressed has finished the activity.
        audioPlayer.playClose()
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this@FilterVenuesActivity)
    }

    /**
     * Passes bindCollections as the retry action, along with the swipe layout and the fragment
     * manager, to the error screen handler.
     */
    private fun complain(error: Throwable) = showErrorScreen(error, binding.swipeDismissLayout, ::bindCollections, supportFragmentManager)

    override fun onDestroy() {
        // Disposes the relay, config and switch subscriptions before the views are torn down.
        disposables.dispose()
        super.onDestroy()
    }
}
