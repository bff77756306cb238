package com.talratro.landlordgo.base.collection

import com.talratro.landlordgo.base.model.PropertyCollection
import io.reactivex.Single

/**
 * The game server's property collections: how far a player has got in each.
 */
interface CollectionsService {
    fun ownCollections(): Single<List<PropertyCollection>>

    fun collections(playerId: String): Single<List<PropertyCollection>>
}
