/*
 * Maps each layout of the app module to the constructor of its binding class, and lists the
 * mappers of the modules it depends on so their layouts resolve too. LayoutBindingMapper looks a
 * layout id up in this map, checks the root view's tag, and calls the constructor with that root.
 * An id missing from the map gives null, which leaves the layout to another mapper. Each layout id
 * may appear only once, because mapOf keeps only the last pair for a repeated key.
 */
package com.talratro.landlordgo

import co.evravan.getrent.R
import com.talratro.landlordgo.base.LayoutBindingMapper
import com.talratro.landlordgo.databinding.*
import com.talratro.landlordgo.announcement.databinding.AnnouncementListBinding
import com.talratro.landlordgo.announcement.databinding.ItemAnnouncementBinding

/**
 * The app module's layouts and their bindings, and the modules it depends on.
 */
class DataBinderMapperImpl : LayoutBindingMapper(
    mapOf(
        R.layout.activity_force_update to ::ActivityForceUpdateBinding,
        R.layout.activity_rate_us to ::ActivityRateUsBinding,
        R.layout.activity_rate_us_no to ::NoScreenBinding,
        R.layout.activity_rate_us_yes to ::YesScreenBinding,
        R.layout.activity_level_up to ::ActivityLevelUpBinding,
        R.layout.activity_register_popup to ::ActivityRegisterPopupBinding,
        R.layout.activity_welcome_back to ::WelcomeBackBinding,
        R.layout.activity_cash_recovery to ::CashRecoveryBinding,
        R.layout.activity_cash_recovery_hire to ::CashRecoveryHireBinding,
        R.layout.activity_pick_avatar to ::ActivityPickAvatarBinding,
        R.layout.activity_main to ::ActivityMainBinding,
        R.layout.activity_setup_profile to ::SetupProfileBinding,
        R.layout.activity_onboarding to ::OnboardingBinding,
        R.layout.activity_rent_boost to ::ActivityRentBoostBinding,
        R.layout.announcement_list to ::AnnouncementListBinding,
        R.layout.item_announcement to ::ItemAnnouncementBinding,
        R.layout.activity_change_name to ::ActivityChangeNameBinding,
        R.layout.activity_profile to ::ActivityProfileBinding,
        R.layout.activity_support to ::SupportBinding,
        R.layout.activity_debug to ::ActivityDebugBinding,
        R.layout.view_debug_promo_item to ::ViewDebugPromoItemBinding,
    ),
    {
        /**
         * Because this is a lambda, the dependency mappers are built only when collectDependencies
         * runs, and a new list is built on every call.
         */
        listOf(
            androidx.databinding.library.baseAdapters.DataBinderMapperImpl(),
            com.obvozo.hauler.databinding.DataBinderMapperImpl(),
            com.talratro.landlordgo.base.DataBinderMapperImpl(),
            com.talratro.landlordgo.dashboard.DataBinderMapperImpl(),
        )
    }
)
