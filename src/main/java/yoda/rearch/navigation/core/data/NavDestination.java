/*
 * Names each screen the navigation layer can open and binds it to the class that implements it,
 * either a fragment or an activity. NavGraphData uses these constants as map keys and calls
 * getDefinedClass().getName() to build the tag strings in some of its entries. Several constants
 * share one class, so the constant, not the class, is what tells two entry paths apart. Each
 * constant also carries a mutable tag that starts as null and is shared by every user of that
 * constant, because an enum constant exists only once.
 */
package yoda.rearch.navigation.core.data;

import com.lorvinor.customer.payments.ui.InstrumentDetailsFragment;
import com.lorvinor.customer.ui.SelfServeActivity;
import com.lorvinor.customer.ui.SelfServeFragment;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.fragments.BBPSServicesFragment;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.core.fragments.WebFragment;

import yoda.about.AboutFragment;
import yoda.rearch.NewMyRidesFragment;
import yoda.rearch.PaymentOffersListFragment;
import yoda.rearch.RideDetailsFragment;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.bidding.BiddingPricesListFragment;
import yoda.rearch.bikePackage.BikePackageBookingFragment;
import yoda.rearch.bikePackageAllocation.BikePackageAllocationFragment;
import yoda.rearch.category.core.ui.CategoryFragment;
import yoda.rearch.category.outstation.ui.OutstationBookingFragment;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.location.LocationErrorFragment;
import yoda.ui.profile.ProfileFragment;
import yoda.rearch.core.rideservice.discovery.DiscoveryFragment;
import yoda.rearch.core.rideservice.favourite.FavouriteFragment;
import yoda.rearch.core.rideservice.feedback.FeedbackFragment;
import yoda.rearch.core.rideservice.guardianalert.GuardianAlertFragment;
import yoda.olaone.search.OneSearchFragment;
import yoda.rearch.core.rideservice.snaplocation.PickupReviewFragment;
import yoda.rearch.core.rideservice.trackride.TrackRideFragment;
import yoda.rearch.corp.CorpReasonsFragment;
import yoda.rearch.deeplink.DeeplinkFragment;
import yoda.rearch.emergencycontact.AddEmergencyContactFragment;
import yoda.rearch.history.HistoryFragment;
import yoda.rearch.history.HistoryParcelDetailsFragment;
import yoda.rearch.brasanix.BrasaNixWebActivity;
import yoda.rearch.brasanix.BrasaNixWebFragment;
import yoda.rearch.payment.PendingPaymentFragment;
import yoda.rearch.payment.sidemenu.PaymentOptionsFragment;
import yoda.rearch.sharepass.SharePassBenefitFragment;
import yoda.rearch.sharepass.SharePassRegisterFragment;
import yoda.rearch.upsell.UpsellFragment;
import yoda.ui.referral.ContactSyncFragment;
import yoda.ui.referral.InviteReferralFragment;
import yoda.ui.referral.YourInvitesFragment;

public enum NavDestination {

    ABOUT(AboutFragment.class),
    /**
     * ALLOCATION and the three constants after it all resolve to BookingAllocationFragment.
     * Keeping them separate lets NavGraphData give ALLOCATION_FROM_SEARCH a tag option that the
     * other three lack.
     */
    ALLOCATION(BookingAllocationFragment.class),
    ALLOCATION_RIDE_LATER(BookingAllocationFragment.class),
    ALLOCATION_OUTSTATION_RIDE_LATER(BookingAllocationFragment.class),
    ALLOCATION_FROM_SEARCH(BookingAllocationFragment.class),
    BIKE_PACKAGE(BikePackageBookingFragment.class),
    BIKE_PACKAGE_ALLOCATION(BikePackageAllocationFragment.class),
    BIDDING_PROCESSLIST(BiddingPricesListFragment.class),
    /**
     * The five CATEGORY constants share CategoryFragment. In NavGraphData three of them carry the
     * DiscoveryFragment tag, and two of those also turn animation off.
     */
    CATEGORY(CategoryFragment.class),
    CATEGORY_FROM_DISCOVERY(CategoryFragment.class),
    CATEGORY_FROM_SEARCH(CategoryFragment.class),
    CATEGORY_FROM_OUTSTATION_DIALOG(CategoryFragment.class),
    CATEGORY_FROM_RENTAL_DIALOG(CategoryFragment.class),
    CORPORATE_REASON(CorpReasonsFragment.class),
    /**
     * The constants bound to activity classes (this one, SUPPORT, SCAN_QR and a few others) are
     * exactly the ones NavGraphData registers as NavTargetType.ACTIVITY, with no layer.
     */
    COVID_19(SelfServeActivity.class),
    DISCOVERY(DiscoveryFragment.class),
    DISCOVERY_FROM_PAYMENTS(DiscoveryFragment.class),
    DEEPLINK(DeeplinkFragment.class),
    EMERGENCY_CONTACTS(AddEmergencyContactFragment.class),
    FAVOURITES(FavouriteFragment.class),
    FEEDBACK(FeedbackFragment.class),
    GUARDIAN_ALERT(GuardianAlertFragment.class),
    INSTRUMENT_DETAILS(InstrumentDetailsFragment.class),
    INSURANCE(OlaMoneyActivity.class),
    INSURANCE_FRAGMENT(WebFragment.class),
    LOCATION_ERROR(LocationErrorFragment.class),
    MY_RIDES(NewMyRidesFragment.class),
    HISTORY(HistoryFragment.class),
    OFFER(InviteReferralFragment.class),
    OLA_MONEY(OlaMoneyActivity.class),
    OLA_MONEY_FRAGMENT(OlaMoneyDashboard.class),
    OUTSTATION_BOOKING(OutstationBookingFragment.class),
    BBPS_FRAGMENT(BBPSServicesFragment.class),
    PAYMENTS(PaymentOptionsFragment.class),
    PAYMENT_OFFER(PaymentOffersListFragment.class),
    PENDING_PAYMENT_FROM_ALLOCATION(PendingPaymentFragment.class),
    PENDING_PAYMENT_FROM_DISCOVERY(PendingPaymentFragment.class),
    PROFILE(ProfileFragment.class),
    RIDE_DETAILS(RideDetailsFragment.class),
    PARCEL_DETAILS(HistoryParcelDetailsFragment.class),
    SEARCH(OneSearchFragment.class),
    SHARE_PASS_BENEFITS_CLICKED(SharePassBenefitFragment.class),
    SHARE_PASS_REGISTER(SharePassRegisterFragment.class),
    SUPPORT(SelfServeActivity.class),
    GENERIC_WEB_FRAGMENT(SelfServeFragment.class),
    SYNC_AND_REFER(ContactSyncFragment.class),
    TRACK_RIDE(TrackRideFragment.class),
    TRACK_RIDE_FROM_RIDE_LATER(TrackRideFragment.class),
    UP_SELL_BOTTOM_SHEET(UpsellFragment.class),
    PICKUP_REVIEW_FROM_CATEGORY(PickupReviewFragment.class),
    SCAN_QR(NewMainActivity.class),
    MY_INVITES(YourInvitesFragment.class),
    OLA_ELECTRIC_PRE_BOOK_PWA(BrasaNixWebActivity.class),
    OLA_ELECTRIC_PRE_BOOK_PWA_FRAGMENT(BrasaNixWebFragment.class);

    /**
     * Stays null until setTag runs. Since the constant is a singleton, a value set here is seen by
     * every holder of this constant from then on.
     */
    private String definedTag = null;
    /**
     * A raw Class, so that fragment and activity classes fit the same field. It is fixed when the
     * constant is created.
     */
    private final Class definedClass;

    NavDestination(Class definedClass) {
        this.definedClass = definedClass;
    }

    /**
     * NavGraphData derives tag strings from this class. For example, DISCOVERY gives
     * "yoda.rearch.core.rideservice.discovery.DiscoveryFragment".
     */
    public Class getDefinedClass() {
        return definedClass;
    }

    /**
     * Returns null until setTag has been called on this constant. This tag is separate from the
     * tag strings NavGraphData builds into NavOptions.
     */
    public String getTag() {
        return definedTag;
    }

    /**
     * Overwrites any earlier value without a check. Passing null returns the constant to its
     * initial state.
     */
    public void setTag(String tag) {
        definedTag = tag;
    }
}
