/*
 * Shows the welcome tutorial dialog. Once the dialog is closed, it marks onboarding done and opens
 * the main screen in a fresh task. The dialog is looked up by tag first, so after a recreation the
 * shown instance is reused rather than a second one added.
 */
package com.talratro.landlordgo.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.evravan.getrent.R
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.base.onesky.LocalisationManager
import com.talratro.landlordgo.base.persistence.Persistence
import com.talratro.landlordgo.base.tutorial.TutorialDialog
import com.talratro.landlordgo.base.tutorial.TutorialType
import com.talratro.landlordgo.tutorial.tutorialdialog.CharlesDialogImage
import com.talratro.landlordgo.tutorial.tutorialdialog.CharlesDialogViewModel
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The tutorial: Charles welcomes the player, then the main screen opens.
 */
class TutorialActivity : AppCompatActivity() {

    @Inject
    lateinit var persistence: Persistence

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Actions are set after this on every onCreate, so a reused dialog calls into the current
        // activity, not the destroyed one.
        val dialog = supportFragmentManager.findFragmentByTag(TutorialDialog::class.simpleName) as TutorialDialog?
            ?: TutorialDialog.newInstance(CharlesDialogViewModel(
                LocalisationManager.getString(this, R.string.tutorial_welcome),
                LocalisationManager.getString(this, R.string.onboarding_button_ok),
                CharlesDialogImage.CHARLES,
                TutorialType.INITIAL.name
            )).also { it.show(supportFragmentManager, TutorialDialog::class.simpleName) }
        // OK and Back both close Charles's dialog, the restored one after a rotation too; closed, it leads on.
        dialog.setActions({}, ::openMainScreen)
    }

    private fun openMainScreen() {
        // Set before leaving, so SplashActivity sends later launches straight to MainActivity.
        persistence.onboardingComplete = true
        // NEW_TASK with CLEAR_TASK drops this task's earlier screens, so Back from the main screen
        // does not return here.
        startActivity(MainActivity.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, TutorialActivity::class.java)
    }
}
