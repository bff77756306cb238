package com.talratro.landlordgo.base.collectiondetails

import java.io.Serializable

/**
 * A property collection as its details screen shows it: its title and the properties in it.
 */
data class CollectionDetailViewModel(
    val title: String,
    val properties: List<String>
) : Serializable
