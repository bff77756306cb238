package com.talratro.landlordgo.base.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.RetryListener
import io.reactivex.Single

/**
 * Stands in for a list that failed to load: the error, and a button to try again.
 */
class ErrorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val message = TextView(context)
    private val retry = Button(context).apply { setText(R.string.retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(message)
        addView(retry)
        visibility = GONE
    }

    fun setRetryListener(listener: RetryListener) = retry.setOnClickListener { listener.onRetry() }

    /** Shows the error, or hides the layout for none. */
    fun setError(error: Throwable?) {
        message.text = error?.let { context.getString(R.string.error_message) }
        visibility = if (error == null) GONE else VISIBLE
    }
}

/** Shows [source]'s error in [errorLayout], and hides it while [source] runs again. */
fun <T> withErrorLayout(source: Single<T>, errorLayout: ErrorLayout): Single<T> =
    source.doOnSubscribe { errorLayout.setError(null) }.doOnError(errorLayout::setError)
