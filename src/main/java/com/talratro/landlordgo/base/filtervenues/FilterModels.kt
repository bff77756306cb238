package com.talratro.landlordgo.base.filtervenues

/** A property collection to filter the map by. */
data class CollectionFilterModel(
    val id: String,
    val title: String,
    val selected: Boolean,
    val onClick: (CollectionFilterModel) -> Unit
)

/** A property value (1 to 5) to filter the map by. */
data class ValueFilterModel(
    val key: String,
    val value: Int,
    val selected: Boolean,
    val onClick: (ValueFilterModel) -> Unit
)
