/*
 * Lays out a tab with a title and one text body, filled from the Observable that a subclass
 * returns from lines(). Each emitted list replaces the whole text. The subscription is made in
 * onViewCreated and cleared in onDestroyView, so lines() is called again each time the view is
 * recreated.
 */
package com.talratro.landlordgo.base

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import dagger.android.support.DaggerFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A tab of the main screen: its title, and the lines its data gives, kept up to date.
 */
abstract class TabFragment(@StringRes private val title: Int) : DaggerFragment() {

    /**
     * This is cleared, not disposed, when a view ends, so the same container serves the fragment's
     * next view.
     */
    protected val disposables = CompositeDisposable()

    /** The tab's lines; an empty list shows [emptyText]. */
    protected abstract fun lines(): Observable<List<String>>

    @StringRes
    protected open val emptyText: Int = R.string.tab_empty

    /** A tap on one of the lines, by its index, in a tab whose lines can be tapped. */
    protected open val onLineClick: ((Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tab, container, false).apply {
            findViewById<TextView>(R.id.tab_title).setText(title)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val body = view.findViewById<TextView>(R.id.tab_body)
        // Clickable spans react to taps only when the TextView has a LinkMovementMethod.
        if (onLineClick != null) body.movementMethod = LinkMovementMethod.getInstance()
        // The data is fetched on io and applied on the main thread. Example: ["A","B"] with no
        // onLineClick shows "A\nB". With onLineClick set, the text is the same, but a tap on B
        // calls onLineClick(1). A failure shows the error message instead.
        disposables.add(lines()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ lines ->
                body.text = if (lines.isEmpty()) getString(emptyText) else onLineClick?.let { tappable(lines, it) } ?: lines.joinToString("\n")
            }, { body.setText(R.string.error_message) }))
    }

    private fun tappable(lines: List<String>, onClick: (Int) -> Unit) = SpannableStringBuilder().apply {
        lines.forEachIndexed { index, line ->
            if (index > 0) append("\n")
            // Each span covers only its own line and not the newline before it.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from spreading to text appended after it.
            append(line, object : ClickableSpan() {
                // index is captured separately for each line, so each span reports its own
                // position.
                override fun onClick(widget: View) = onClick(index)
            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onDestroyView() {
        // The body TextView goes away with the view, so updates must stop here even though the
        // fragment itself lives on.
        disposables.clear()
        super.onDestroyView()
    }
}
