/*
 * Lets the player pick an avatar from a three-column grid and then either hands the choice back to
 * the caller or applies it to the profile. Items load on every resume: the list is bound, and the
 * current avatar is highlighted. Tapping an available item highlights it and stores it in
 * selectedModel. The confirm button then passes selectedModel to onModelLoaded, which closes the
 * screen, returns a result, or calls the presenter to change the avatar and refreshes the profile
 * before closing. Errors show an error screen whose retry reloads the items and resets the confirm
 * button.
 */
package com.talratro.landlordgo.avatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.evravan.getrent.R
import com.talratro.landlordgo.base.analytics.AnalyticsManager
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.avatar.PickAvatarPresenter
import com.talratro.landlordgo.base.avatar.PickAvatarViewModel
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.profile.ProfileRepository
import com.talratro.landlordgo.base.rx.withLoading
import com.talratro.landlordgo.base.rx.withLoadingCompletable
import com.talratro.landlordgo.base.views.withErrorLayout
import com.talratro.landlordgo.databinding.ActivityPickAvatarBinding
import javax.inject.Inject
import io.reactivex.disposables.CompositeDisposable
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PickAvatarActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    @Inject
    lateinit var presenter: PickAvatarPresenter

    @Inject
    lateinit var analyticsManager: AnalyticsManager

    @Inject
    lateinit var audioPlayer: AudioPlayer

    @Inject
    lateinit var profileRepository: ProfileRepository

    private val disposables = CompositeDisposable()

    /**
     * Null until an available item is tapped. The highlight applied from avatarId does not set it,
     * so confirming without a tap closes the screen unchanged.
     */
    private var selectedModel: PickAvatarViewModel? = null

    /**
     * The first access inflates the layout. onCreate touches it first through haulerView.
     */
    private val binding: ActivityPickAvatarBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityPickAvatarBinding>(this, R.layout.activity_pick_avatar)
    }
    private val isResultRequested by lazy {
        intent.getBooleanExtra(PROVIDED_IS_RESULT_REQUESTED, false)
    }
    /**
     * May be null. loadItems then highlights using "disable" instead.
     */
    private val avatarId by lazy {
        intent.getStringExtra(AVATAR_ID)
    }

    override fun onBackPressed() {
        // The result is set before super so the caller receives a cancel. The transition follows
        // the finish that super triggers.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
        overridePendingTransition(R.anim.activity_no_slide, R.anim.activity_slide_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dismissing the hauler finishes without setting a result, so the caller sees the default
        // RESULT_CANCELED.
        binding.haulerView.setOnDismissListener {
            audioPlayer.playClose()
            finish()
        }
        setupErrorLayout()
        setupRecycler()
    }

    /**
     * Reloading on every resume also resets the highlight to avatarId, while selectedModel keeps
     * its value.
     */
    override fun onResume() {
        super.onResume()
        loadItems()
        setupConfirmButton()
    }

    private fun onModelLoaded(
        isResultRequested: Boolean,
        model: PickAvatarViewModel?,
    ) {
        // No selection closes the screen. A caller that asked for a result gets the avatar back,
        // and otherwise the avatar is changed on the server.
        when {
            model == null -> ActivityNavigator.closeActivity(this)
            isResultRequested -> returnResult(model)
            else -> selectAvatar(model.id)
        }
    }

    private fun returnResult(pickAvatarViewModel: PickAvatarViewModel) {
        // The avatar goes under RETURNED_MODEL with RESULT_OK, and the screen then finishes.
        val avatar = pickAvatarViewModel.toAvatar()
        val intent = Intent()
        intent.putExtra(RETURNED_MODEL, avatar)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadItems() {
        disposables.add(
            withErrorLayout(
                presenter
                    .getItemList(this@PickAvatarActivity::handleItemClick)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .withLoading(binding::setLoading),
                binding.errorLayout
            )
                .subscribe(
                    {
                        binding.setItems(it)
                        audioPlayer.playSelect()
                        // With avatarId "a2", only the item whose id is "a2" ends up with selected
                        // = true.
                        updateSelectionInList(avatarId ?: "disable")
                    },
                    this@PickAvatarActivity::complain
                )
        )
    }

    private fun complain(error: Throwable) {
        // Retry repeats both steps from onResume.
        showErrorScreen(error, binding.avatarRoot, {
            loadItems()
            setupConfirmButton()
        }, supportFragmentManager)
    }

    private fun handleItemClick(viewModel: PickAvatarViewModel) {
        // An unavailable item only shows its message, and the current selection stays.
        when (viewModel.isAvailable) {
            true -> {
                audioPlayer.playSelect()
                updateSelectionInList(viewModel.id)
                selectedModel = viewModel
            }
            false -> {
                Toast.makeText(this@PickAvatarActivity, viewModel.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupRecycler() {
        // A vertical grid with ITEMS_HORIZONTALLY columns.
        val gridLayoutManager = GridLayoutManager(this, ITEMS_HORIZONTALLY, RecyclerView.VERTICAL, false)
        binding.avatarRecycler.layoutManager = gridLayoutManager
    }

    private fun setupConfirmButton() {
        binding.confirmButton.setOnClickListener {
            audioPlayer.playConfirm()
            onModelLoaded(
                isResultRequested,
                selectedModel
            )
        }
    }

    private fun setupErrorLayout() {
        binding.errorLayout.setRetryListener { loadItems() }
    }

    private fun selectAvatar(id: String) {
        // Tracked before the request, so a failed change is still recorded.
        analyticsManager.trackAvatarChange(id)
        disposables.add(
            presenter
                .changeAvatar(id)
                .withLoadingCompletable(binding::setChangingAvatar)
                .subscribe({ refreshProfile() }, this@PickAvatarActivity::complain)
        )
    }

    private fun updateSelectionInList(id: String) {
        val lastList = binding.getItems()
        // Copies every item with selected set only where the id matches. When no list is bound
        // yet, null is set back.
        val newList = lastList?.map { it.copy(selected = it.id == id) }
        binding.setItems(newList)
    }

    private fun refreshProfile() {
        disposables.add(
            profileRepository.getProfile(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    ActivityNavigator.closeActivity(this)
                }, this@PickAvatarActivity::complain)
        )
    }

    override fun showErrorScreen(error: Throwable, root: View, action: () -> Unit, manager: FragmentManager?) =
        super.showErrorScreen(error, root, action, manager)

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        private const val PROVIDED_IS_RESULT_REQUESTED = "provided_is_result_requested"
        private const val AVATAR_ID = "avatar_id"
        private const val RETURNED_MODEL = "returned_model"
        private const val ITEMS_HORIZONTALLY = 3

        /**
         * avatarId may be null. isResultRequested decides whether confirm returns the pick to the
         * caller.
         */
        fun createIntent(context: Context, isResultRequested: Boolean, avatarId: String?) =
            Intent(context, PickAvatarActivity::class.java)
                .putExtra(PROVIDED_IS_RESULT_REQUESTED, isResultRequested)
                .putExtra(AVATAR_ID, avatarId)
    }
}
