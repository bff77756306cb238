package com.talratro.landlordgo.buyproperties

import co.evravan.getrent.R
import com.talratro.landlordgo.base.TabFragment
import com.talratro.landlordgo.base.location.LocationRepository
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The buy-properties tab: where the player is, around which properties are for sale.
 */
class BuyPropertiesFragment : TabFragment(R.string.bottom_navigation_buy_properties_label) {

    @Inject
    lateinit var locationRepository: LocationRepository

    override val emptyText = R.string.buy_properties_no_location

    override fun lines(): Observable<List<String>> = locationRepository.location()
        .map { listOf(getString(R.string.buy_properties_near, it.latitude, it.longitude)) }
        .startWith(emptyList<String>())

    companion object {
        fun newInstance() = BuyPropertiesFragment()
    }
}
