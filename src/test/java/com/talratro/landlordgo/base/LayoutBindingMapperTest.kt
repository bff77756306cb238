/*
 * Checks the data binding mapper. It returns a RewardsPopupBinding for the rewards popup layout
 * and null for another layout id. It throws IllegalArgumentException once the root view's tag
 * names a different layout.
 */
package com.talratro.landlordgo.base

import android.view.LayoutInflater
import com.talratro.landlordgo.base.databinding.RewardsPopupBinding
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LayoutBindingMapperTest {

    private val mapper = DataBinderMapperImpl()
    private val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.rewards_popup, null)

    @Test
    fun aLayoutResolvesToItsBindingOnlyWithItsOwnTag() {
        assertTrue(mapper.getDataBinder(null, view, R.layout.rewards_popup) is RewardsPopupBinding)
        assertNull(mapper.getDataBinder(null, view, R.layout.app_toolbar))

        // The root's tag tells the mapper which layout the view was inflated from, so a tag naming
        // another layout is refused.
        view.tag = "layout/activity_special_offer_0"
        val refused = runCatching { mapper.getDataBinder(null, view, R.layout.rewards_popup) }.exceptionOrNull()
        assertTrue(refused is IllegalArgumentException)
    }
}
