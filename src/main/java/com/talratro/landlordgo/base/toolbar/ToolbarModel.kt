/*
 * Carries optional toolbar data and turns the portfolio counts into styled text.
 */
package com.talratro.landlordgo.base.toolbar

import android.content.Context
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.talratro.landlordgo.base.R
import com.talratro.landlordgo.base.balance.Balance
import com.talratro.landlordgo.base.text.ColoredSpanBuilder

@Keep
data class ToolbarModel(
    val balance: Balance? = null,
    val portfolioSize: Int? = null,
    val portfolioCapacity: Int? = null
) {
    /**
     * Returns null unless both counts are set; otherwise the size and "/capacity" go to
     * ColoredSpanBuilder, each with its own colour and text size, so 3 and 10 give the parts "3"
     * and "/10".
     */
    fun portfolioText(context: Context) =
            if (portfolioSize == null || portfolioCapacity == null) {
                null
            } else {
                ColoredSpanBuilder.build(
                        portfolioSize.toString(), "/$portfolioCapacity",
                        ContextCompat.getColor(context, R.color.toolbar_portfolio_size),
                        ContextCompat.getColor(context, R.color.toolbar_portfolio_capacity),
                        context.resources.getDimension(R.dimen.toolbar_portfolio_size_text),
                        context.resources.getDimension(R.dimen.toolbar_portfolio_capacity_text)
                )
            }
}
