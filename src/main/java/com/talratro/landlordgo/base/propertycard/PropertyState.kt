package com.talratro.landlordgo.base.propertycard

/** What a property card offers: buying shares of the property. */
enum class PropertyState { BUY_PROPERTY_STATE }
