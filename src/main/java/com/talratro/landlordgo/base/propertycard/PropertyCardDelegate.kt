package com.talratro.landlordgo.base.propertycard

import javax.inject.Inject

/**
 * The main screen's property-card delegate.
 */
class PropertyCardDelegate @Inject constructor() : PropertyCardFragment.Delegate
