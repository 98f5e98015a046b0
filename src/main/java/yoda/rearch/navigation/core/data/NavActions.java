/*
 * Maps each named navigation action to the class of the screen it opens, which callers read back
 * with getDefinedClass. Many actions share one class, so the constant, not the class, tells which
 * entry point was used, and a class cannot be mapped back to a single action. Most targets are
 * fixed class literals. The category, discovery, up-sell and pickup-review entries instead take
 * whatever HomeActivityResolver returns when the enum is first initialized.
 */
package yoda.rearch.navigation.core.data;

import com.lorvinor.customer.intro.SelectIntroActivity;
import com.lorvinor.customer.intro.SelectRenewActivity;
import com.lorvinor.customer.olapass.ui.ChooseOlaPassFragment;
import com.lorvinor.customer.payments.ui.InstrumentDetailsFragment;
import com.lorvinor.customer.payments.ui.cards.AddCardActivity;
import com.lorvinor.customer.select.ui.SelectRidePlansActivity;
import com.lorvinor.customer.ui.SelfServeActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;

import yoda.about.AboutFragment;
import yoda.olaone.corp.OneCorpReasonsFragment;
import yoda.olaone.search.OneSearchFragment;
import yoda.rearch.NewMyRidesFragment;
import yoda.rearch.PaymentOffersListFragment;
import yoda.rearch.RideDetailsFragment;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.category.outstation.ui.OutstationBookingFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.HomeActivityResolver;
import yoda.rearch.core.location.LocationErrorFragment;
import yoda.ui.profile.ProfileFragment;
import yoda.rearch.core.rideservice.discovery.foods.OlaFoodHomeWebActivity;
import yoda.rearch.core.rideservice.discovery.olacars.OlaCarsHomeWebActivity;
import yoda.rearch.core.rideservice.discovery.stores.OlaStoreHomeWebActivity;
import yoda.rearch.core.rideservice.favourite.FavouriteFragment;
import yoda.rearch.core.rideservice.feedback.FeedbackFragment;
import yoda.rearch.core.rideservice.guardianalert.GuardianAlertFragment;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;
import yoda.rearch.corp.CorpReasonsFragment;
import yoda.rearch.deeplink.DeeplinkFragment;
import yoda.rearch.emergencycontact.AddEmergencyContactFragment;
import yoda.rearch.brasanix.BrasaNixWebActivity;
import yoda.rearch.olapass.OlaPassFragment;
import yoda.rearch.payment.PaymentBrowserFragment;
import yoda.rearch.payment.PendingPaymentFragment;
import yoda.rearch.payment.sidemenu.PaymentOptionsFragment;
import yoda.rearch.sharepass.NewSharePassFragment;
import yoda.rearch.sharepass.SharePassBenefitFragment;
import yoda.rearch.sharepass.SharePassRegisterFragment;
import yoda.ui.referral.ContactSyncFragment;
import yoda.ui.referral.InviteReferralFragment;
import yoda.ui.referral.YourInvitesFragment;

/**
 * Constant order fixes ordinal() and values(). Inserting or reordering entries shifts the ordinals
 * of every later constant, which matters to anything that stores or compares them.
 */
public enum NavActions {
    ABOUT(AboutFragment.class),
    ADD_CARD(AddCardActivity.class),
    /**
     * The five ALLOCATION entries all open the same class and differ only by where the flow
     * started, so a caller that needs the origin must keep the constant rather than the class.
     */
    ALLOCATION(BookingAllocationFragment.class),
    ALLOCATION_RIDE_LATER(BookingAllocationFragment.class),
    ALLOCATION_FROM_SEARCH(BookingAllocationFragment.class),
    ALLOCATION_FROM_PICKUP_REVIEW(BookingAllocationFragment.class),
    ALLOCATION_OUTSTATION_RIDE_LATER(BookingAllocationFragment.class),
    /**
     * HomeActivityResolver is called once per constant during enum class initialization, so each
     * class stays fixed for the life of the process. Whatever the resolver depends on must be
     * ready before NavActions is first used, and an exception thrown here makes the whole enum
     * fail to load.
     */
    CATEGORY(HomeActivityResolver.getCategoryClass()),
    CATEGORY_FROM_DISCOVERY(HomeActivityResolver.getCategoryClass()),
    CATEGORY_FROM_SEARCH(HomeActivityResolver.getCategoryClass()),
    CATEGORY_FROM_OUTSTATION_DIALOG(HomeActivityResolver.getCategoryClass()),
    CATEGORY_FROM_RENTAL_DIALOG(HomeActivityResolver.getCategoryClass()),
    CORPORATE_REASON(CorpReasonsFragment.class),
    ONE_CORPORATE_REASON(OneCorpReasonsFragment.class),
    /**
     * COVID_19, MY_DRIVE_RIDES and SUPPORT all resolve to SelfServeActivity, so only the constant
     * tells them apart; INSURANCE and OLA_MONEY likewise share one activity.
     */
    COVID_19(SelfServeActivity.class),
    DISCOVERY(HomeActivityResolver.getDiscoveryClass()),
    DISCOVERY_FROM_PAYMENTS(HomeActivityResolver.getDiscoveryClass()),
    DEEPLINK(DeeplinkFragment.class),
    EMERGENCY_CONTACTS(AddEmergencyContactFragment.class),
    FAVOURITES(FavouriteFragment.class),
    FEEDBACK(FeedbackFragment.class),
    GUARDIAN_ALERT(GuardianAlertFragment.class),
    INSTRUMENT_DETAILS(InstrumentDetailsFragment.class),
    INSURANCE(OlaMoneyActivity.class),
    JOIN_OLA_SELECT(SelectIntroActivity.class),
    LOCATION_ERROR(LocationErrorFragment.class),
    MENU_OLA_SELECT(SelectRidePlansActivity.class),
    MY_RIDES(NewMyRidesFragment.class),
    MY_DRIVE_RIDES(SelfServeActivity.class),
    OFFER(InviteReferralFragment.class),
    OLA_MONEY(OlaMoneyActivity.class),
    OLA_PASS(OlaPassFragment.class),
    OLA_PASS_PACKAGE(ChooseOlaPassFragment.class),
    OUTSTATION_BOOKING(OutstationBookingFragment.class),
    PAYMENTS(PaymentOptionsFragment.class),
    PAYMENT_BROWSER(PaymentBrowserFragment.class),
    PAYMENT_OFFER(PaymentOffersListFragment.class),
    PENDING_PAYMENT_FROM_ALLOCATION(PendingPaymentFragment.class),
    PENDING_PAYMENT_FROM_DISCOVERY(PendingPaymentFragment.class),
    PROFILE(ProfileFragment.class),
    RENEW_OLA_SELECT(SelectRenewActivity.class),
    RIDE_DETAILS(RideDetailsFragment.class),
    /**
     * SEARCH and ONE_SEARCH are separate constants with the same target class.
     */
    SEARCH(OneSearchFragment.class),
    ONE_SEARCH(OneSearchFragment.class),
    SHARE_PASS(NewSharePassFragment.class),
    SHARE_PASS_BENEFITS_CLICKED(SharePassBenefitFragment.class),
    SHARE_PASS_REGISTER(SharePassRegisterFragment.class),
    SUPPORT(SelfServeActivity.class),
    SYNC_AND_REFER(ContactSyncFragment.class),
    /**
     * The five food entries share one web activity and the two store entries share another; the
     * suffix records only the entry point.
     */
    FOOD_PANDA(OlaFoodHomeWebActivity.class),
    FOOD_PWA_FROM_DISCOVERY_TAB(OlaFoodHomeWebActivity.class),
    FOOD_PWA_FROM_SIDE_MENU(OlaFoodHomeWebActivity.class),
    FOOD_HISTORY_PWA_FROM_SIDE_MENU(OlaFoodHomeWebActivity.class),
    FOOD_PWA_FROM_DISCOVERY_FEED(OlaFoodHomeWebActivity.class),
    OLA_CARS_PWA_FROM_DISCOVERY_TAB(OlaCarsHomeWebActivity.class),
    STORE_PWA_FROM_DISCOVERY_TAB(OlaStoreHomeWebActivity.class),
    STORE_PWA_FROM_SIDE_MENU(OlaStoreHomeWebActivity.class),
    TRACK_RIDE(TrackRideFragment.class),
    TRACK_RIDE_FROM_RIDE_LATER(TrackRideFragment.class),
    UP_SELL_BOTTOM_SHEET(HomeActivityResolver.getUpSellClass()),
    PICKUP_REVIEW_FROM_CATEGORY(HomeActivityResolver.getPickupReviewClass()),
    SCAN_QR(NewMainActivity.class),
    MY_INVITES(YourInvitesFragment.class),
    OLA_ELECTRIC_PRE_BOOK_PWA(BrasaNixWebActivity.class);

    /**
     * Raw Class type, so callers get no type bound and must check or cast the class themselves
     * before treating it as a particular kind of screen.
     */
    private final Class definedClass;

    /**
     * Enum constructors are implicitly private, and the class is stored as given, without any
     * check.
     */
    NavActions(Class cls) {
        this.definedClass = cls;
    }

    public Class getDefinedClass() {
        return this.definedClass;
    }
}
