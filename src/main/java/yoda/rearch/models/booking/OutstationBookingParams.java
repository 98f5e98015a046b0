/*
 * Builds the CreateBookingRequest for an outstation booking from AppState's current user, device
 * and BFSE profile values, the landing-page pickup, the latest Location and the inherited
 * bookingData. getParams creates a new request on each call, fills it in one pass and returns it.
 * It adds a rate card and sub-category, always marks the new billing flow, turns at most the drop
 * location into a waypoint, and adds trip length, estimate, consent and preference data. Optional
 * fields are assigned only when their source is present, non-empty or positive.
 */
package yoda.rearch.models.booking;

import android.location.Location;

import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.models.ProfileItem;

import java.util.ArrayList;

import yoda.rearch.core.AppState;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

public class OutstationBookingParams extends BookingCreateManager<CreateBookingRequest> {


    public OutstationBookingParams(BookingData data) {
        super(data);
    }

    /**
     * The AppState values may be null and are checked before use; landingPageData and its LatLng
     * are read without checks and must be non-null.
     */
    @Override
    public CreateBookingRequest getParams(Location location, LocationData landingPageData) {
        final UserProfile userProfile = (UserProfile) AppState.getInstance().getUserProfile().getValue();
        final DeviceInfo deviceInfo = (DeviceInfo) AppState.getInstance().getDeviceInfo().getValue();
        final ProfileItem bfseProfile = (ProfileItem) AppState.getInstance().getBfseProfile().getValue();
        CreateBookingRequest request = new CreateBookingRequest();
        // A missing profile sends a null userId rather than leaving the field out of this step.
        request.userId = userProfile != null ? userProfile.getUserId() : null;
        request.categoryId = bookingData.getCategoryId();
        request.lat = String.valueOf(landingPageData.getLatLng().latitude);
        request.lng = String.valueOf(landingPageData.getLatLng().longitude);
        request.manualPickupType = String.valueOf(landingPageData.manualPickupType);
        request.parentZoneId = String.valueOf(landingPageData.parentZoneId);
        request.rateCardId = bookingData.getRateCardId();
        request.subCategory = bookingData.getSubCategory();
        // This is set to "true" on every call, whatever bookingData holds.
        request.outstationNewBillingFlow = String.valueOf(true);
        // This rider built from the profile is replaced further down whenever bookingData supplies
        // rider details.
        if (userProfile != null) {
            request.isBfseEnabled = userProfile.isBFSEEnabled();
            if (bfseProfile != null && userProfile.isBFSEEnabled()) {
                final CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                riderInfo.name = bfseProfile.title;
                riderInfo.phone = bfseProfile.sub_title;
                request.rider = riderInfo;
            }
        }
        // Without a fix, the user coordinates are "0.0" and accuracy, speed, altitude and fix time
        // stay unset.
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
        // just its pickup time.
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
        // The null check on the AppState device info controls all four device fields, including
        // the id and model read through the DeviceInfo class.
        if (deviceInfo != null) {
            request.deviceId = DeviceInfo.getDeviceId();
            request.deviceModel = DeviceInfo.device_model;
            request.rooted = String.valueOf(deviceInfo.isRooted());
            request.macIdKey = deviceInfo.getMacAddress();
        }

        // only the drop location, if set, is sent as a waypoint
        final ArrayList<LocationData> actualLoc = new ArrayList<LocationData>();
        // The list holds zero or one entry. As a result, waypoints is left unassigned when there
        // is no drop, is empty when the drop has a null LatLng or a zero coordinate, and otherwise
        // holds one stop.
        if (bookingData.getDropLocation() != null)
            actualLoc.add(bookingData.getDropLocation());

        if (ObjectsUtils.hasItems(actualLoc)) {
            final ArrayList<WayPointsDetails> waypoints = new ArrayList<>();
            for (LocationData wayPointDetails : actualLoc) {
                // A null LatLng, or a latitude or longitude of exactly 0, drops the stop; for
                // example, a drop at (0.0, 77.59) sends an empty waypoint list.
                if (wayPointDetails.getLatLng() != null && wayPointDetails.getLatLng().longitude != 0 && wayPointDetails.getLatLng().latitude != 0) {
                    final WayPointsDetails details = new WayPointsDetails();
                    details.setLat(wayPointDetails.getLatLng().latitude);
                    details.setLng(wayPointDetails.getLatLng().longitude);
                    if (ObjectsUtils.isNotEmpty(wayPointDetails.getBookingDropAddress())) {
                        details.setAddress(wayPointDetails.getBookingDropAddress());
                    }
                    details.setPlaceType(wayPointDetails.getPlaceType());
                    // dropType is the type's ordinal, or -1 for a null type; only FAVOURITES,
                    // GOOGLE and RECENTS then add their non-empty identifiers.
                    details.setDropType((wayPointDetails.getType() != null) ? wayPointDetails.getType().ordinal() : -1);
                    if (wayPointDetails.getType() != null) {
                        switch (wayPointDetails.getType()) {
                            case FAVOURITES:
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mId)) {
                                    details.setFavouriteId(wayPointDetails.mId);
                                }
                                break;
                            case GOOGLE:
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mPlaceId)) {
                                    details.setGooglePlaceId(wayPointDetails.mPlaceId);
                                }
                                break;
                            case RECENTS:
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mRecentType)) {
                                    details.setRecentType(wayPointDetails.mRecentType);
                                }
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mUid)) {
                                    details.setResultUid(wayPointDetails.mUid);
                                }
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mScore)) {
                                    details.setResultScore(wayPointDetails.mScore);
                                }
                                if (ObjectsUtils.isNotEmpty(wayPointDetails.mApiVersion)) {
                                    details.setApiVersion(wayPointDetails.mApiVersion);
                                }
                                break;
                        }
                    }
                    waypoints.add(details);
                }
            }
            request.waypoints = waypoints;
        }
        request.corpRideComment = bookingData.getCorpRideReasonComment();
        request.corpRideReasons = bookingData.getCorpRideReason();
        request.corpExpenseCode = bookingData.getCorpRideExpenseCode();
        request.customCouponCode = bookingData.getAppliedCoupon();
        if (bookingData.getPaymentInstr() != null && bookingData.getPaymentInstr().size() > 0) {
            request.preferredInstrument = bookingData.getPaymentInstr();
        }
        // When a booking type is present, the book-any and book-and-notify flags are always
        // copied. The earlier booking id and bookAnyV2 are added only when dqBookAny is true, so
        // bookAnyV2 is either set to true or left unset.
        if (bookingData.getBookingType() != null) {
            request.bookAnyRequest = bookingData.getBookingType().bookAny;
            if (bookingData.getBookingType().dqBookAny) {
                request.oldBookingId = bookingData.getdqBookingId();
                request.bookAnyV2 = bookingData.getBookingType().dqBookAny;
            }
            request.bookAndNotify = bookingData.getBookingType().bookAndNotify;
        }
        // Zone point id, zone id and index are sent as strings and only for a zonal selection;
        // this request carries no soft-allocation flag.
        if (bookingData.getZoneData() != null && bookingData.getZoneData().isZonal()) {
            request.pickupPointId = String.valueOf(bookingData.getZoneData().getSelectedZonePointId());
            request.zoneId = String.valueOf(bookingData.getZoneData().getNewZoneId());
            request.pickUpIndex = String.valueOf(bookingData.getZoneData().getSelectedIndex());
        }
        // The number of days, estimated hours, estimate and estimate id are each copied only when
        // non-empty; consent data and preference tags need at least one item.
        if (ObjectsUtils.isNotEmpty(bookingData.getNumberOfDays())) {
            request.numberOfDays = bookingData.getNumberOfDays();
        }
        if (ObjectsUtils.isNotEmpty(bookingData.getRideEstimateTimeHours())) {
            request.rideEstimateTimeHours = bookingData.getRideEstimateTimeHours();
        }
        if (ObjectsUtils.isNotEmpty(bookingData.getEstimate())) {
            request.outstationEstimate = bookingData.getEstimate();
        }
        if (ObjectsUtils.hasItems(bookingData.getConsentData()))
            request.consentData = bookingData.getConsentData();
        if (ObjectsUtils.hasItems(bookingData.getPreferenceTags()))
            request.selectedPreferenceTags = bookingData.getPreferenceTags();
        if (ObjectsUtils.isNotEmpty(bookingData.getOutStationEstimateId()))
            request.outstationEstimateId = bookingData.getOutStationEstimateId();

        // Rider details from bookingData, when present, override the rider built earlier from the
        // BFSE profile.
        request.bfseContactList = bookingData.getBfseContactDetails();
        if (bookingData.getBfseRiderDetails() != null)
            request.rider = bookingData.getBfseRiderDetails();
        request.insufficientOmBalanceTemplate = bookingData.getInsufficientOmBalanceTemplate();

        // The advance is sent only when above zero and as a string, so 500.0 becomes "500.0"; zero
        // or a negative amount leaves the field unset.
        if(bookingData.getAdvanceAmount() > 0.0){
            request.advanceAmount = String.valueOf(bookingData.getAdvanceAmount());
        }

        return request;
    }
}
