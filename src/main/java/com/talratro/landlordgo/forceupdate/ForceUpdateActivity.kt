package com.talratro.landlordgo.forceupdate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import co.evravan.getrent.R
import com.talratro.landlordgo.ExitDialogFragment
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.databinding.ActivityForceUpdateBinding

/**
 * Asks the user to update the app from the store.
 */
class ForceUpdateActivity : AppCompatActivity() {

    /**
     * The layout is inflated and set as the content view on first access, which happens in
     * onCreate after super.onCreate; NONE mode assumes main-thread access only.
     */
    private val binding: ActivityForceUpdateBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<ActivityForceUpdateBinding>(
            this,
            R.layout.activity_force_update
        )
    }

    override fun onBackPressed() {
        ExitDialogFragment().show(supportFragmentManager, ExitDialogFragment::class.java.simpleName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.updateButton.setOnClickListener {
            val uri =
                Uri.parse("market://details?id=$packageName")
            // NO_HISTORY keeps the store screen out of the back stack once it is left, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a separate task.
            val intent = Intent(Intent.ACTION_VIEW, uri)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
            // resolveActivity returns null when nothing can handle the link, as on a device
            // without the store app; startActivity would throw ActivityNotFoundException in that
            // case.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                Toast.makeText(
                    this@ForceUpdateActivity,
                    LocalisationManager.getString(this@ForceUpdateActivity, R.string.force_update_no_google_play),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    companion object IntentFactory {
        fun createIntent(context: Context): Intent = Intent(context, ForceUpdateActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes every activity already in the target task, so this
            // screen becomes its only one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }
}
