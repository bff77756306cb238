package com.talratro.landlordgo.base.ownershipcert

import com.talratro.landlordgo.base.avatar.Avatar
import java.io.Serializable

/**
 * The certificate of a property the player owns: the property, the shares, the owner's avatar and
 * the certificate's colour ("#RRGGBB").
 */
data class OwnershipCert(
    val venueName: String,
    val shares: Int,
    val backgroundColor: String? = null,
    val avatar: Avatar? = null
) : Serializable
