/*
 * Declares, for Dagger's Android injection, one subcomponent per listed activity or service: each
 * abstract method marked ContributesAndroidInjector makes Dagger generate an injector for its
 * return type, which AppComponent includes through this module. A class gets its fields filled
 * when it asks its injector to inject it, drawing on bindings from AppModule and the other
 * component modules. Only the onboarding entry adds a module of its own.
 */
package com.talratro.landlordgo.di

import com.talratro.landlordgo.base.profile.ProfileEditorActivity
import com.talratro.landlordgo.rateus.RateUsActivity
import com.talratro.landlordgo.rateus.RateUsNoActivity
import com.talratro.landlordgo.rateus.RateUsYesActivity
import com.talratro.landlordgo.levelup.LevelUpActivity
import com.talratro.landlordgo.registration.RegisterPopupActivity
import com.talratro.landlordgo.auth.AuthActivity
import com.talratro.landlordgo.base.rewards.RewardsPopupActivity
import com.talratro.landlordgo.base.bank.SpecialOfferActivity
import com.talratro.landlordgo.welcomeback.WelcomeBackActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryActivity
import com.talratro.landlordgo.welcomeback.CashRecoveryHireActivity
import com.talratro.landlordgo.dashboard.HireActivity
import com.talratro.landlordgo.avatar.PickAvatarActivity
import com.talratro.landlordgo.MainActivity
import com.talratro.landlordgo.updateprofile.SetupProfileActivity
import com.talratro.landlordgo.onboarding.OnboardingActivity
import com.talratro.landlordgo.splash.SplashActivity
import com.talratro.landlordgo.tutorial.TutorialActivity
import com.talratro.landlordgo.base.bank.BankActivity2
import com.talratro.landlordgo.base.bank.cashrefill.CashRefillActivity
import com.talratro.landlordgo.base.bank.specialoffers.SpecialOffersBundleActivity
import com.talratro.landlordgo.base.dynamiclinks.SharePopupActivity
import com.talratro.landlordgo.rentboost.RentBoostActivity
import com.talratro.landlordgo.base.confirmation.ConfirmationPopupActivity
import com.talratro.landlordgo.base.filtervenues.FilterVenuesActivity
import com.talratro.landlordgo.base.influence.InfluenceConverterActivity
import com.talratro.landlordgo.base.ownershipcert.OwnershipCertActivity
import com.talratro.landlordgo.base.propertycard.upgrades.PropertyUpgradeCardActivity
import com.talratro.landlordgo.base.singleactionactivity.SingleActionActivity
import com.talratro.landlordgo.base.singlechoiceview.SingleChoiceActivity
import com.talratro.landlordgo.base.levelupproperty.LevelUpCompletedActivity
import com.talratro.landlordgo.base.levelupproperty.LevelUpPropertyActivity
import com.talratro.landlordgo.base.offer.MakePropertyOfferActivity
import com.talratro.landlordgo.base.sellproperty.SellPropertyActivity
import com.talratro.landlordgo.announcement.AnnouncementListActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Every screen that gets its collaborators injected.
 */
@Module
abstract class ActivityBindingModule {

    /**
     * Each rate-us screen gets its own injector; the method names only label the generated
     * subcomponents, and the return type is what Dagger binds.
     */
    @ContributesAndroidInjector
    abstract fun rateUsActivity(): RateUsActivity

    @ContributesAndroidInjector
    abstract fun rateUsNoActivity(): RateUsNoActivity

    @ContributesAndroidInjector
    abstract fun rateUsYesActivity(): RateUsYesActivity

    @ContributesAndroidInjector
    abstract fun levelUpActivity(): LevelUpActivity

    @ContributesAndroidInjector
    abstract fun registerPopupActivity(): RegisterPopupActivity

    @ContributesAndroidInjector
    abstract fun authActivity(): AuthActivity

    @ContributesAndroidInjector
    abstract fun rewardsPopupActivity(): RewardsPopupActivity

    @ContributesAndroidInjector
    abstract fun specialOfferActivity(): SpecialOfferActivity

    @ContributesAndroidInjector
    abstract fun welcomeBackActivity(): WelcomeBackActivity

    @ContributesAndroidInjector
    abstract fun cashRecoveryActivity(): CashRecoveryActivity

    @ContributesAndroidInjector
    abstract fun cashRecoveryHireActivity(): CashRecoveryHireActivity

    @ContributesAndroidInjector
    abstract fun hireActivity(): HireActivity

    @ContributesAndroidInjector
    abstract fun pickAvatarActivity(): PickAvatarActivity

    /**
     * The subcomponents carry no scope, so unscoped bindings are built fresh for each injection
     * while Singleton ones come shared from AppComponent.
     */
    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun setupProfileActivity(): SetupProfileActivity

    /**
     * OnboardingModule's bindings are visible only inside the onboarding subcomponent, so no other
     * class here can inject what it alone provides.
     */
    @ContributesAndroidInjector(modules = [OnboardingModule::class])
    abstract fun onboardingActivity(): OnboardingActivity

    @ContributesAndroidInjector
    abstract fun tutorialActivity(): TutorialActivity

    @ContributesAndroidInjector
    abstract fun splashActivity(): SplashActivity

    /**
     * BankActivity2 is the same class AppModule hands out as the coin-buying screen, so it is
     * injected when opened from there too.
     */
    @ContributesAndroidInjector
    abstract fun bankActivity(): BankActivity2

    @ContributesAndroidInjector
    abstract fun specialOffersBundleActivity(): SpecialOffersBundleActivity

    @ContributesAndroidInjector
    abstract fun cashRefillActivity(): CashRefillActivity

    @ContributesAndroidInjector
    abstract fun sharePopupActivity(): SharePopupActivity

    /**
     * Fully qualified because SpecialOfferActivity is already imported from base.bank; this is a
     * separate class in base.bank.specialoffer with its own injector.
     */
    @ContributesAndroidInjector
    abstract fun otherSpecialOfferActivity(): com.talratro.landlordgo.base.bank.specialoffer.SpecialOfferActivity

    @ContributesAndroidInjector
    abstract fun rentBoostActivity(): RentBoostActivity

    @ContributesAndroidInjector
    abstract fun confirmationPopupActivity(): ConfirmationPopupActivity

    @ContributesAndroidInjector
    abstract fun filterVenuesActivity(): FilterVenuesActivity

    @ContributesAndroidInjector
    abstract fun influenceConverterActivity(): InfluenceConverterActivity

    @ContributesAndroidInjector
    abstract fun ownershipCertActivity(): OwnershipCertActivity

    @ContributesAndroidInjector
    abstract fun propertyUpgradeCardActivity(): PropertyUpgradeCardActivity

    @ContributesAndroidInjector
    abstract fun singleActionActivity(): SingleActionActivity

    @ContributesAndroidInjector
    abstract fun singleChoiceActivity(): SingleChoiceActivity

    @ContributesAndroidInjector
    abstract fun levelUpPropertyActivity(): LevelUpPropertyActivity

    @ContributesAndroidInjector
    abstract fun levelUpCompletedActivity(): LevelUpCompletedActivity

    @ContributesAndroidInjector
    abstract fun makePropertyOfferActivity(): MakePropertyOfferActivity

    @ContributesAndroidInjector
    abstract fun sellPropertyActivity(): SellPropertyActivity

    @ContributesAndroidInjector
    abstract fun announcementListActivity(): AnnouncementListActivity

    /**
     * Fully qualified to keep apart the two ChangeNameActivity classes, this one in
     * base.changename and the other in updateprofile below; each needs its own entry.
     */
    @ContributesAndroidInjector
    abstract fun changeNameActivity(): com.talratro.landlordgo.base.changename.ChangeNameActivity

    /**
     * Two ProfileActivity classes are bound, this one in base.profile and the tabbed one in the
     * profile package; both are qualified so neither name shadows the other.
     */
    @ContributesAndroidInjector
    abstract fun profileActivity(): com.talratro.landlordgo.base.profile.ProfileActivity

    @ContributesAndroidInjector
    abstract fun profileEditorActivity(): ProfileEditorActivity

    /**
     * The tabbed ProfileActivity from the profile package, distinct from the base.profile one
     * above.
     */
    @ContributesAndroidInjector
    abstract fun tabbedProfileActivity(): com.talratro.landlordgo.profile.ProfileActivity

    @ContributesAndroidInjector
    abstract fun errorScreenActivity(): com.talratro.landlordgo.base.errormanager.errorscreen.ErrorScreenActivity

    /**
     * ContributesAndroidInjector covers services as well as activities, so this messaging service
     * gets an injector like the screens.
     */
    @ContributesAndroidInjector
    abstract fun customFirebaseMessagingService(): com.talratro.landlordgo.push.CustomFirebaseMessagingService

    @ContributesAndroidInjector
    abstract fun debugActivity(): com.talratro.landlordgo.debug.DebugActivity

    @ContributesAndroidInjector
    abstract fun arActivity(): com.talratro.landlordgo.base.ar.ArActivity

    /**
     * Marked internal, so the method is visible only within this Kotlin module; Dagger still
     * generates the subcomponent for it.
     */
    @ContributesAndroidInjector
    internal abstract fun claimCaseActivity(): com.talratro.landlordgo.base.cases.ClaimCaseActivity

    @ContributesAndroidInjector
    abstract fun supportActivity(): com.talratro.landlordgo.support.SupportActivity

    @ContributesAndroidInjector
    abstract fun fullScreenWebViewActivity(): com.talratro.landlordgo.base.healthcheck.FullScreenWebViewActivity

    /**
     * The updateprofile ChangeNameActivity; without its entry, injecting that class fails at
     * runtime because no injector factory is bound for it.
     */
    @ContributesAndroidInjector
    abstract fun nameOnlyChangeNameActivity(): com.talratro.landlordgo.updateprofile.ChangeNameActivity
}
