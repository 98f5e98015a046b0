/*
 * Builds the CreateBookingRequest for a plain booking without stops: the user, device and BFSE
 * profile values from AppState, the landing-page pickup, the latest Location and the inherited
 * bookingData are copied into a new request on each getParams call. The request carries the rate
 * card, sub-category, package and booking-type flags alongside the shared pickup, device and
 * corporate fields. Fields whose source is optional are assigned only when that source is present.
 */
package yoda.rearch.models.booking;

import android.location.Location;

import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.models.ProfileItem;

import yoda.rearch.core.AppState;
import yoda.utils.ObjectsUtils;

public class SimpleBookingParams extends BookingCreateManager<CreateBookingRequest> {

    public SimpleBookingParams(BookingData data) {
        super(data);
    }

    /**
     * landingPageData and its LatLng must be non-null since they are read unchecked; a missing
     * user profile gives a null userId.
     */
    @Override
    public CreateBookingRequest getParams(Location location, LocationData landingPageData) {
        final UserProfile userProfile = (UserProfile) AppState.getInstance().getUserProfile().getValue();
        final DeviceInfo deviceInfo = (DeviceInfo) AppState.getInstance().getDeviceInfo().getValue();
        final ProfileItem bfseProfile = (ProfileItem) AppState.getInstance().getBfseProfile().getValue();
        CreateBookingRequest request = new CreateBookingRequest();
        request.userId = userProfile != null ? userProfile.getUserId() : null;
        request.categoryId = bookingData.getCategoryId();
        request.lat = String.valueOf(landingPageData.getLatLng().latitude);
        request.lng = String.valueOf(landingPageData.getLatLng().longitude);
        request.manualPickupType = String.valueOf(landingPageData.manualPickupType);
        request.parentZoneId = String.valueOf(landingPageData.parentZoneId);
        request.rateCardId = bookingData.getRateCardId();
        request.subCategory = bookingData.getSubCategory();

        if (userProfile != null) {
            request.isBfseEnabled = userProfile.isBFSEEnabled();
            // The rider built here from the profile's title and subtitle is overwritten later when
            // bookingData has its own rider details.
            if (bfseProfile != null && userProfile.isBFSEEnabled()) {
                final CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                riderInfo.name = bfseProfile.title;
                riderInfo.phone = bfseProfile.sub_title;
                request.rider = riderInfo;
            }
        }

        // Without a location fix, only userLat and userLng are set, each to "0.0".
        if (location != null) {
            request.accuracy = String.valueOf(location.getAccuracy());
            request.speed = String.valueOf(location.getSpeed());
            request.altitude = String.valueOf(location.getAltitude());
            request.fixTime = String.valueOf(location.getTime());
            request.userLat = String.valueOf(location.getLatitude());
            request.userLng = String.valueOf(location.getLongitude());
        } else {
            request.userLat = "0.0";
            request.userLng = "0.0";
        }

        // Surcharge type and value and the shown ETA go only with a ride now; a later ride sends
        // its pickup time instead.
        if (bookingData.isRideNow()) {
            request.pickupMode = "NOW";
            request.shownEta = bookingData.getEta();
            request.surchargeType = bookingData.getSurchargeType();
            request.surchargeValue = bookingData.getSurchargeValue();
        } else {
            request.pickupMode = "LATER";
            request.pickupTime = bookingData.getPickupTime();
        }
        if (ObjectsUtils.isNotEmpty(landingPageData.getBookingPickUpAddress()))
            request.address = landingPageData.getBookingPickUpAddress();

        // Used for Corporates -
        request.isCorpBooking = String.valueOf(bookingData.isCorpRide());
        if (deviceInfo != null) {
            request.deviceId = DeviceInfo.getDeviceId();
            request.deviceModel = DeviceInfo.device_model;
            request.rooted = String.valueOf(deviceInfo.isRooted());
            request.macIdKey = deviceInfo.getMacAddress();
        }
        request.corpRideComment = bookingData.getCorpRideReasonComment();
        request.corpRideReasons = bookingData.getCorpRideReason();
        request.corpExpenseCode = bookingData.getCorpRideExpenseCode();
        request.customCouponCode = bookingData.getAppliedCoupon();
        if (bookingData.getPaymentInstr() != null && bookingData.getPaymentInstr().size() > 0) {
            request.preferredInstrument = bookingData.getPaymentInstr();
        }
        // The book-any and book-and-notify flags are copied whenever a booking type exists; the
        // earlier booking id and bookAnyV2, which is then true, are added only when dqBookAny is
        // true.
        if (bookingData.getBookingType() != null) {
            request.bookAnyRequest = bookingData.getBookingType().bookAny;
            if (bookingData.getBookingType().dqBookAny) {
                request.oldBookingId = bookingData.getdqBookingId();
                request.bookAnyV2 = bookingData.getBookingType().dqBookAny;
            }
            request.bookAndNotify = bookingData.getBookingType().bookAndNotify;
        }
        // Zone fields are sent as strings only for a zonal selection, so an index of 1 becomes
        // "1".
        if (bookingData.getZoneData() != null && bookingData.getZoneData().isZonal()) {
            request.pickupPointId = String.valueOf(bookingData.getZoneData().getSelectedZonePointId());
            request.zoneId = String.valueOf(bookingData.getZoneData().getNewZoneId());
            request.pickUpIndex = String.valueOf(bookingData.getZoneData().getSelectedIndex());
        }
        request.packageId = bookingData.getPackageId();
        request.packageType = bookingData.getPackageType();
        request.bfseContactList = bookingData.getBfseContactDetails();
        // This step comes after the profile-based rider, so rider details from bookingData win
        // when both exist.
        if (bookingData.getBfseRiderDetails() != null) {
            request.rider = bookingData.getBfseRiderDetails();
        }
        request.insufficientOmBalanceTemplate = bookingData.getInsufficientOmBalanceTemplate();
        return request;
    }
}
