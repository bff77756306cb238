/*
 * Edits the current player's profile. The avatar is chosen in an embedded AvatarFragment, and name
 * and country are changed in ChangeNameActivity. onCreate loads the profile from the presenter
 * into the header, subscribes to the injected avatar relay so new picks show in the header, and
 * sets up a pager and tabs whose custom views track selection. Leaving through the back button or
 * back press calls saveProfile. saveProfile saves only an avatar that differs from the loaded one,
 * and sets RESULT_OK on success. Every subscription goes into one CompositeDisposable that is
 * disposed in onDestroy, and errors go to the shared error screen.
 */
package com.talratro.landlordgo.base.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxrelay2.Relay
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.StringIds
import com.talratro.landlordgo.base.avatar.Avatar
import com.talratro.landlordgo.base.adapter.FragmentListPagerAdapter
import com.talratro.landlordgo.base.avatar.AvatarFragment
import com.talratro.landlordgo.base.changename.ChangeNameActivity
import com.talratro.landlordgo.base.databinding.ItemTopTabBinding
import com.talratro.landlordgo.base.databinding.ProfileEditorBinding
import com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenHandler
import com.talratro.landlordgo.base.tab.TopTabViewModel
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import javax.inject.Inject

class ProfileEditorActivity : DaggerAppCompatActivity(), ErrorScreenHandler {

    /**
     * This holds the avatar id from loadProfile, the baseline saveProfile compares against.
     */
    private var currentAvatarId: String? = null

    @Inject
    lateinit var presenter: ProfileEditorPresenter

    @Inject
    lateinit var avatarUpdateRelay: Relay<Avatar>

    /**
     * This blocks a second ChangeNameActivity launch from repeated taps. onResume clears it once
     * this screen is back in front.
     */
    private var nameChangeInProgress = false

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ProfileEditorBinding>(this, LayoutIds.profileEditor)
    }

    private val disposables = CompositeDisposable()

    private val tabBindings = mutableListOf<ItemTopTabBinding>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        observePresenter()
        observeAvatarUpdates()
        // setupViewPager selects tab 1 while tabBindings is still empty, so updateTabSelection
        // changes nothing. setupTabs then builds index 1 as selected directly.
        setupViewPager()
        setupTabs()
        bindClickListeners()
    }

    /**
     * For example, if "a1" was loaded and the header now shows "a2", saveAvatar("a2") runs, and on
     * success the activity sets RESULT_OK and finishes. With "a1" or no avatar in the header, the
     * activity finishes at once with no result set. On error, complain shows the error screen and
     * the activity stays open.
     */
    private fun saveProfile() {
        (binding.header.getAvatar()?.id?.takeIf { currentAvatarId != it })
            ?.let {
                presenter.saveAvatar(it)
                    .subscribe(
                        {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }, ::complain
                    )
                    .let(disposables::add)
            } ?: finish()
    }

    private fun observePresenter() {
        presenter.loadProfile()
            .subscribe(
                { (avatar, name, country) ->
                    binding.header.run {
                        setAvatar(avatar)
                        setName(name)
                        country?.let { setCountry(Locale("", it).displayName) }
                    }
                    currentAvatarId = avatar.id
                }, ::complain
            )
            .let(disposables::add)
    }

    private fun bindClickListeners() {
        binding.header.run {
            backButton.setOnClickListener { saveProfile() }
            changeNameButton.setOnClickListener {
                if (nameChangeInProgress.not()) {
                    nameChangeInProgress = true
                    // Request code 13 is matched in onActivityResult.
                    startActivityForResult(ChangeNameActivity.createIntent(this@ProfileEditorActivity), 13)
                }
            }
        }
    }

    private fun setupTabs() {

        // Titles are looked up by tab position, so the layout is expected to have at most three
        // tabs.
        val titles = listOf(StringIds.profileTabLeft, StringIds.profileTabCenter, StringIds.profileTabRight)
        (0 until binding.tabLayout.tabCount).mapNotNull(binding.tabLayout::getTabAt)
            .forEachIndexed { index, tab ->
                val binding = ItemTopTabBinding.inflate(LayoutInflater.from(this))
                // The centre tab (index 1) starts selected, matching the select() in
                // setupViewPager.
                val model = TopTabViewModel(titles[index], selected = index == 1)
                binding.setModel(model)
                // Inserting at index keeps list order equal to tab positions, which
                // updateTabSelection relies on.
                tabBindings.add(index, binding)
                tab.customView = binding.root
            }
    }

    private fun setupViewPager() {
        binding.viewPager.run {
            // The pager holds a single AvatarFragment page.
            adapter =
                FragmentListPagerAdapter(supportFragmentManager, listOf(AvatarFragment.newInstance()))
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabSelection(tab)
            }
        })

        binding.tabLayout.getTabAt(1)?.select()
    }

    private fun observeAvatarUpdates() {
        avatarUpdateRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                binding.header.run {
                    setAvatar(it)
                }
            }
            .let(disposables::add)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result of ChangeNameActivity
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            (data?.getSerializableExtra("name_and_country") as? Pair<String, String?>)
                ?.let { (name, country) ->
                    applyNameAndCountry(name, country)
                }
        }
    }

    private fun updateTabSelection(currentTab: TabLayout.Tab) {
        for ((index, binding) in tabBindings.withIndex()) {
            // Each model is copied with selected true only where its index equals the tab's
            // position. For example, selecting tab 2 leaves only the last binding selected.
            binding.setModel(binding.getModel()?.copy(selected = currentTab.position == index))
        }
    }

    private fun applyNameAndCountry(playerName: String?, playerCountry: String?) {
        binding.header.run {
            playerName?.let { setName(it) }
            // A null name or country leaves the current header value unchanged.
            playerCountry?.let { setCountry(Locale("", it).displayName) }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the activity closes only through saveProfile's finish calls.
        saveProfile()
    }

    override fun onResume() {
        super.onResume()
        nameChangeInProgress = false
    }

    private fun complain(error: Throwable) {
        // The error screen's action is a no-op here.
        showErrorScreen(
            error = error,
            root = binding.profileEditorRoot,
            action = {},
            fragmentManager = supportFragmentManager
        )
    }


    companion object {
        fun createIntent(context: Context) =
            Intent(context, ProfileEditorActivity::class.java)
    }
}
