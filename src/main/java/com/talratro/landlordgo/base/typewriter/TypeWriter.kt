/*
 * Text view that reveals a string one character at a time by chaining delayed posts on a Handler
 * tied to the creating thread's looper. startTyping only stores the text, colour and listener, so
 * typeNextCharacter must be called afterwards to run the animation.
 */
package com.talratro.landlordgo.base.typewriter

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.talratro.landlordgo.base.DefaultColors

class TypeWriter(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    /**
     * Number of leading characters the next step shows; each step reads it and then advances it.
     */
    var singleLetterIndex: Int = 0
    private val handler: Handler = Handler()
    private var typeText: String = ""
    private var onTypeFinished: (() -> Unit)? = null

    // Shows one more character every 30 ms; once the whole text is shown,
    // turns it white and notifies the listener.
    fun typeNextCharacter() {
        // The substring uses the index before it is incremented, so "ab" shows "", "a" and "ab",
        // then stops when the index reaches 3.
        if (singleLetterIndex != typeText.length + 1) {
            handler.postDelayed({
                text = typeText.substring(0, singleLetterIndex++)
                typeNextCharacter()
            }, 30)
        } else {
            handler.postDelayed({
                setTextColor(ContextCompat.getColor(this.context, android.R.color.white))
                onTypeFinished?.invoke()
            }, 100)
        }
    }

    fun startTyping(
        typeText: String,
        textColor: Int = DefaultColors.textColor,
        onTypeFinishedListener: () -> Unit
    ) {
        setTextColor(ContextCompat.getColor(this.context, textColor))
        this.typeText = typeText
        this.onTypeFinished = onTypeFinishedListener
    }

}
