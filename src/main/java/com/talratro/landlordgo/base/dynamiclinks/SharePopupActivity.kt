/*
 * Dagger-injected popup activity that shows the invite link read from persistence and lets the
 * user copy or share it. onCreate inflates the layout through the lazy binding, binds the link
 * text and wires the listeners. Both the copy button and a long press on the link text put the
 * link on the clipboard and show a localised snackbar. The share button sends the link as plain
 * text through a chooser. The close button goes through ActivityNavigator, and back applies the
 * popup exit transition.
 */
package com.talratro.landlordgo.base.dynamiclinks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.StringIds
import com.talratro.landlordgo.base.audio.AudioPlayer
import com.talratro.landlordgo.base.databinding.SharePopupBinding
import com.talratro.landlordgo.base.navigation.ActivityNavigator
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence

import common.android.util.snackbar.showSnackbar

import javax.inject.Inject
import dagger.android.support.DaggerAppCompatActivity

class SharePopupActivity : DaggerAppCompatActivity() {

    /**
     * The first access calls setContentView, so the first use in onCreate inflates the layout.
     * NONE skips locking because only onCreate and the click listeners touch it, all on the main
     * thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<SharePopupBinding>(this, LayoutIds.sharePopupActivity)
    }
    private val clipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    @Inject
    lateinit var persistence: Persistence
    @Inject
    lateinit var audioPlayer: AudioPlayer

    private fun copyInviteLink() {
        // The stored link string is parsed into a Uri and placed in a raw-URI clip labelled
        // invite_link.
        val clip = ClipData.newRawUri("invite_link", Uri.parse(persistence.inviteLink()))
        clipboardManager.setPrimaryClip(clip)
        val title = LocalisationManager.getString(this, StringIds.inviteLinkCopied)
        binding.shareRoot.showSnackbar(title)
    }

    private fun setUpClickListeners() {
        binding.copyLinkButton.setOnClickListener {
            audioPlayer.playClick()
            copyInviteLink()
        }
        binding.shareButton.setOnClickListener {
            audioPlayer.playClick()

            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"

            val subject = LocalisationManager.getString(this, StringIds.shareSubject)
            share.putExtra(Intent.EXTRA_SUBJECT, subject)

            // The shared text is the bare link, with the localised subject carried separately in
            // EXTRA_SUBJECT.
            val shareText = persistence.inviteLink()
            share.putExtra(Intent.EXTRA_TEXT, shareText)

            startActivity(Intent.createChooser(share, LocalisationManager.getString(this, StringIds.shareChooserTitle)))
        }
        binding.closeButton.setOnClickListener {
            audioPlayer.playClick()
            ActivityNavigator.closeActivity(this)
        }
        // A long press copies without the click sound, and returning true consumes the event so no
        // regular click follows.
        binding.inviteLinkText.setOnLongClickListener {
            copyInviteLink()
            true
        }
    }

    /**
     * The default back handling runs first, then the popup exit transition is applied.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        ActivityNavigator.applyPopupExitTransition(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate has already run Dagger injection, so persistence is ready here, and this
        // first binding access inflates the layout.
        binding.setInviteLink(persistence.inviteLink())
        setUpClickListeners()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SharePopupActivity::class.java)
        }
    }
}
