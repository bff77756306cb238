package com.talratro.landlordgo.base.map

import com.talratro.landlordgo.base.cases.CaseRarity
import com.talratro.landlordgo.base.propertyicon.PropertyIcon
import com.talratro.landlordgo.base.venue.Location
import com.talratro.landlordgo.base.venue.Venue2

/** What the map and the AR view show at a place: a property, or a case to open. */
sealed class MapMarker {
    data class PropertyMarker(val property: Venue2, val colorHex: String?, val asset: PropertyIcon) : MapMarker()

    data class CaseMarker(val caseId: String, val rarity: CaseRarity, val location: Location) : MapMarker()
}
