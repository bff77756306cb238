/*
 * Passes each RxJava error it receives to ErrorHandler.handle, for use as an onError consumer.
 */
package com.talratro.landlordgo.levelup

import com.talratro.landlordgo.base.error.handling.ErrorHandler
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        ErrorHandler.handle(error)
    }
}
