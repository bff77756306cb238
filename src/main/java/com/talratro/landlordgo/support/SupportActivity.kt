/*
 * Shows a support screen that lists items from remote config and opens the Zendesk request
 * screens. In onCreate the lazy binding inflates the layout, and then the drag-to-dismiss view,
 * the item list and the two buttons are wired in that order. Each item calls onClickHandler, which
 * opens a new request tagged with that item, and the tickets button opens the request list. Click
 * subscriptions are collected in one CompositeDisposable, which onDestroy disposes. Both request
 * launches send any exception to ErrorHandler rather than letting it escape.
 */
package com.talratro.landlordgo.support

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.jakewharton.rxbinding2.view.clicks
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.remoteconfig.RemoteConfig
import com.talratro.landlordgo.base.error.handling.ErrorHandler
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.support.SupportItemViewModel
import com.talratro.landlordgo.databinding.SupportBinding
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import zendesk.support.CustomField
import zendesk.support.request.RequestActivity
import zendesk.support.requestlist.RequestListActivity

/**
 * SupportActivity is responsible for showing the support screen.
 * It lists the support items from the remote config, opens a new support ticket for a chosen item
 * and shows the user's existing tickets.
 */
class SupportActivity : DaggerAppCompatActivity() {

    // =====================================================================================
    // region | Companion |
    // =====================================================================================

    companion object {

        /**
         * Explicit intent with no extras; callers start it to open this screen.
         */
        fun createIntent(context: Context): Intent =
                Intent(context, SupportActivity::class.java)

    }

    // endregion

    // =====================================================================================
    // region | Injected |
    // =====================================================================================

    @Inject lateinit var audioPlayer: AudioPlayer
    @Inject lateinit var analyticsManager: AnalyticsManager
    @Inject lateinit var remoteConfig: RemoteConfig
    /**
     * Supplies the player id that goes into the first custom field of each new request.
     */
    @Inject lateinit var persistence: Persistence

    // endregion

    // =====================================================================================
    // region | Properties |
    // =====================================================================================

    private val disposables = CompositeDisposable()
    /**
     * The binding is read only on the main thread, so the lazy needs no locking. Its first read,
     * in setupDragDismiss during onCreate, is what calls setContentView.
     */
    private val binding: SupportBinding by lazy(LazyThreadSafetyMode.NONE) { DataBindingUtil.setContentView<SupportBinding>(this, R.layout.activity_support) }

    // endregion

    // =====================================================================================
    // region | Private |
    // =====================================================================================

    private fun dismiss() {
        // The close button and the drag gesture both end here, so they share the close sound
        // before finish.
        audioPlayer.playClose()
        finish()
    }

    /**
     * Each item gets this as a function reference, so it runs with the tapped item's model. That
     * model's tag becomes the last of the four request tags.
     */
    private fun onClickHandler(model: SupportItemViewModel) {
        try {
            analyticsManager.logEvent("support")

            audioPlayer.playClick()
            // One builder carries the tags and three custom fields: the player id, the device
            // model, manufacturer and OS details, and the localized app name followed by a fixed
            // build string. A second builder shows that configuration.
            RequestActivity.builder()
                    .show(this, RequestActivity.builder()
                            .withTags("sdk", "android", "get-rent", model.tag)
                            .withCustomFields(listOf(CustomField(360005945279L, persistence.playerId),
                                    CustomField(360005908000L, "${Build.MODEL} - ${Build.MANUFACTURER} (OS: ${Build.VERSION.RELEASE}, SDK: ${Build.VERSION.SDK_INT})"),
                                    CustomField(360005946639L, "${LocalisationManager.getString(this, R.string.app_name)} 2.14-26919941 (26919941)")))
                            .config())
        } catch (e: NullPointerException) {
            // Both catch branches do the same thing: report to ErrorHandler and keep this screen
            // open.
            ErrorHandler.handle(e)
        } catch (e: Exception) {
            ErrorHandler.handle(e)
        }
    }

    /**
     * Each subscription goes into disposables so that onDestroy can end it.
     */
    private fun bindButtons() {

        // close button
        disposables += binding.closeButton.clicks().subscribe { dismiss() }

        // tickets button
        disposables += binding.ticketsButton.clicks().subscribe { openRequestList() }

    }

    private fun bindItems() {
        // If remote config returns null, binding.items is left unset. Title and description are
        // translated only when present, and nulls pass through unchanged.
        remoteConfig.supportItems()?.let { items ->
            binding.items = items.map { model ->
                model.create(model.visibleStatus,
                        model.title?.let { LocalisationManager.translate(this, it) },
                        model.description?.let { LocalisationManager.translate(this, it) },
                        model.tag,
                        ::onClickHandler)
            }
        }
    }

    private fun setupDragDismiss() {
        binding.haulerView.setOnDismissListener { dismiss() }
    }

    private fun openRequestList() {
        try {
            // Opens the user's existing requests; any failure is reported the same way as in
            // onClickHandler.
            RequestListActivity.builder().show(this)
        } catch (e: NullPointerException) {
            ErrorHandler.handle(e)
        } catch (e: Exception) {
            ErrorHandler.handle(e)
        }
    }

    // endregion

    // =====================================================================================
    // region | Lifecycle |
    // =====================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the first binding access, so the layout is inflated here, after super.onCreate
        // has run.
        setupDragDismiss()
        bindItems()
        bindButtons()
    }

    override fun onDestroy() {
        // Disposing before super stops the click subscriptions, so no late click can call dismiss
        // after destruction.
        disposables.dispose()
        super.onDestroy()
    }

    // endregion

}
