/*
 * Shows a static credits screen. onCreate calls setupCredits. There, the first use of the lazy
 * binding sets the layout, and a fixed HTML string is turned into styled text for the text view.
 * Two buttons are wired: close finishes the activity, and website opens a fixed address in
 * whatever app handles ACTION_VIEW. The screen takes no input, so createIntent only names the
 * activity class.
 */
package com.talratro.landlordgo.base.credits

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import com.talratro.landlordgo.base.LayoutIds
import com.talratro.landlordgo.base.databinding.CreditsBinding
import kotlin.LazyThreadSafetyMode

class CreditsActivity : AppCompatActivity() {

    /**
     * setupCredits makes the first access, after super.onCreate, and that access sets the content
     * view. NONE skips locking, since all use is on the main thread.
     */
    private val binding: CreditsBinding by lazy(LazyThreadSafetyMode.NONE) {
        DataBindingUtil.setContentView<CreditsBinding>(this, LayoutIds.activity_credits)
    }

    private fun openWebsite() {
        // This is an implicit intent, so the system picks an app that can view the URI.
        // startActivity throws ActivityNotFoundException when no app can handle it.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("https://gamestudio.example")
        startActivity(i)
    }

    companion object CreditsIntentBuilder {
        fun createIntent(
            context: Context
        ): Intent {
            // No extras are added, because the screen reads nothing from its intent.
            val intent = Intent(context, CreditsActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCredits()
    }

    private fun setupCredits() {
        // HtmlCompat turns the bold and font-color tags into text spans and the br tags into line
        // breaks. In COMPACT mode, block-level elements are separated by a single newline, not a
        // blank line.
        binding.htmlText.text =
            HtmlCompat.fromHtml(
                "<b><font color=\"#4987ff\">Game Economy Designer</font></b><br/>Oliver Hart<br/><br/><b><font color=\"#4987ff\">Game Designer</font></b><br/>Nina Vale<br/><br/><b><font color=\"#4987ff\">iOS Developers</font></b><br/>Ruth Ellery<br/>Simon Ashby<br/><br/><b><font color=\"#4987ff\">Android Developers</font></b><br/>Simon Ashby<br/>Peter Dunmore<br/>Hugo Fenwick<br/><br/><b><font color=\"#4987ff\">Backend Developers</font></b><br/>Leon Marsh<br/>Victor Hale<br/><br/><b><font color=\"#4987ff\">Graphic Designer</font></b><br/>Oscar Bright<br/><br/><b><font color=\"#4987ff\">Server Infrastructure</font></b><br/>Ian Crowe<br/>Felix Moore<br/><br/><b><font color=\"#4987ff\">QA</font></b><br/>Dan Reeve<br/>Owen Price<br/><br/><b><font color=\"#4987ff\">Producer</font></b><br/>Colin Frost<br/><br/><b><font color=\"#4987ff\">Community Management</font></b><br/>Laura Finch<br/><br/><b><font color=\"#4987ff\">User Support</font></b><br/>Emma Lowell<br/>Neil Barker<br/>Ross Keane<br/>Gary Nolan<br/>Paul Ridley<br/>Sam Archer<br/>Ben Carver (anti-cheat)<br><br/><b><font color=\"#4987ff\">Marketing Team</font></b><br/>Mia Chen<br/>Rob Walsh<br/>Ted Harlow <br/><br/><b>Example Studio</b><br/><b><font color=\"#4987ff\">CEO</font></b><br/>Jack Dalton<br/><br/><b><font color=\"#4987ff\">COO</font></b><br/>Luke Fairfax<br/><br/><b><font color=\"#4987ff\">CTO</font></b><br/>Max Holden<br/><br/><b><font color=\"#4987ff\">Head of Studio</font></b><br/>Ray Hudson<br/><br/><b><font color=\"#4987ff\">Special Thanks</font></b><br/>Lena Brooks<br/>Igor Petrenko<br/>Clara Benson<br/>Julia Hawkes<br/>Sara Whitfield<br/>Noah Pryce<br/><br/><b><font color=\"#4987ff\">Thank you for your support during the production process!</font></b><br/>Grace Tilley<br/>Helen Marlow<br/>Rose Danton<br/>Ivy Sutton<br/>Eric Lowry<br/>Tim Radley<br/>Kate Winslow<br/>Joe Bramley<br/>Roy Tanaka<br/>Carl Jennings<br/>Dean Wallace<br/> Alan Prescott<br/>Frank Elwood<br/>Glen Harper<br/>Nick Stanton<br/>Phil Garner<br/>Roger Whitby<br/>Stan Cooper<br/>Will Denton<br/>Vince Rowe<br/>Zach Morley<br/>Luis Ortega<br/>Martin Keller<br/>Jon Fairley<br/>Evan Holt<br/>Dylan Reese<br/>Hana Sato<br/>and the Analytics Crew",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

        // Closing only finishes the activity and sets no result, so a caller waiting for a result
        // gets RESULT_CANCELED.
        binding.closeButton.setOnClickListener {
            finish()
        }

        binding.websiteButton.setOnClickListener { openWebsite() }
    }
}
