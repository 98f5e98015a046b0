/*
 * Builds the CreateBookingRequest for a regular booking by merging three sources: the current
 * user, device, session and BFSE profile values held by AppState, the pickup point in
 * landingPageData together with the device's latest Location, and the many options stored in the
 * inherited bookingData. getParams makes one pass: it creates a new request, copies fields in a
 * fixed order and returns it, keeping nothing between calls. Most optional fields are assigned
 * only when their source passes a null, empty or flag check, so otherwise they keep whatever value
 * CreateBookingRequest gives them. Some later assignments overwrite earlier ones, notably the
 * rider.
 */
package yoda.rearch.models.booking;

import android.location.Location;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.models.ProfileItem;

import java.util.ArrayList;

import yoda.rearch.core.AppState;
import yoda.rearch.models.track.PickupNotesResult;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.WayPointsDetails;

public class FullBookingParams extends BookingCreateManager<CreateBookingRequest> {

    public FullBookingParams(BookingData data) {
        super(data);
    }

    /**
     * Each AppState value is read once at the start and may be null, so every use below is
     * guarded; landingPageData and its LatLng are dereferenced with no check and must be non-null.
     */
    @Override
    public CreateBookingRequest getParams(Location location, LocationData landingPageData) {
        final UserProfile userProfile = (UserProfile) AppState.getInstance().getUserProfile().getValue();
        final DeviceInfo deviceInfo = (DeviceInfo) AppState.getInstance().getDeviceInfo().getValue();
        final CustomerSession customerSession = (CustomerSession) AppState.getInstance().getCustomerSession().getValue();
        final ProfileItem bfseProfile = (ProfileItem) AppState.getInstance().getBfseProfile().getValue();
        final CreateBookingRequest request = new CreateBookingRequest();
        // The session id and the queued previous location events are sent only when a session
        // object exists; without one, both request fields stay unset.
        if (customerSession != null) {
            request.sessionId = CustomerSession.getSessionId();
            request.prevLocations = customerSession.getLocationEventQueueNew();
        }
        request.categoryId = bookingData.getCategoryId();
        request.customCouponCode = bookingData.getAppliedCoupon();
        request.fareId = bookingData.getFareId();
        request.redeemCoins = bookingData.getCoinRedemptionUserConsent();
        // Coordinates are sent as decimal strings, so a latitude of 12.9716 becomes "12.9716".
        request.lat = String.valueOf(landingPageData.getLatLng().latitude);
        request.lng = String.valueOf(landingPageData.getLatLng().longitude);
        request.manualPickupType = String.valueOf(landingPageData.manualPickupType);
        request.parentZoneId = String.valueOf(landingPageData.parentZoneId);
        request.locality = landingPageData.landmark;
        request.flatDetail = landingPageData.houseNumber;
        request.mapHeight = bookingData.getMapHeight();
        request.mapWidth = bookingData.getMapWidth();
        // poorGpsPanel is assigned only when isProceed is true, so it is never set to false
        // explicitly, and the poor-GPS location is sent only in that case.
        if (bookingData.isProceed()) {
            request.poorGpsPanel = bookingData.isProceed();
            request.poorGpsLocation = bookingData.getPoorGpsLocationNew();
        }
        // Surcharge type and the applicable amount are sent in both pickup modes, but the
        // surcharge value and shown ETA go only with a ride now, while a later ride carries its
        // pickup time instead.
        request.surchargeType = bookingData.getSurchargeType();
        request.applicableSurchargeValue = bookingData.getApplicableSurchargeAmount();
        if (bookingData.isRideNow()) {
            request.pickupMode = "NOW";
            request.shownEta = bookingData.getEta();
            request.surchargeValue = bookingData.getSurchargeValue();
        } else {
            request.pickupMode = "LATER";
            request.pickupTime = bookingData.getPickupTime();
        }
        // With a fix, accuracy, speed, altitude, fix time and the user's own coordinates come from
        // Location; without one, only userLat and userLng are set, both to "0.0", and the other
        // four stay unset.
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
        if (ObjectsUtils.isNotEmpty(landingPageData.getBookingPickUpAddress()))
            request.address = landingPageData.getBookingPickUpAddress();
        // The BFSE rider built here from the profile's title and subtitle is only a first choice,
        // because the assignment from getBfseRiderDetails further down replaces it whenever
        // bookingData has rider details.
        if (userProfile != null) {
            request.userId = userProfile.getUserId();
            request.isBfseEnabled = userProfile.isBFSEEnabled();
            if (bfseProfile != null && userProfile.isBFSEEnabled()) {
                final CreateBookingRequest.RiderInfo riderInfo = new CreateBookingRequest.RiderInfo();
                riderInfo.name = bfseProfile.title;
                riderInfo.phone = bfseProfile.sub_title;
                request.rider = riderInfo;
            }
        }
        if (deviceInfo != null) {
            request.deviceId = deviceInfo.getDeviceId();
            request.deviceModel = deviceInfo.device_model;
            request.rooted = String.valueOf(deviceInfo.isRooted());
            request.macIdKey = deviceInfo.getMacAddress();
        }
        // Each stop becomes a WayPointsDetails in the same order. A stop whose LatLng is null, or
        // whose latitude or longitude is exactly 0, is dropped, so a stop at (12.97, 0.0) is
        // skipped while the others are kept.
        final ArrayList<LocationData> wayPointsData = bookingData.getWayPointsData();
        if (ObjectsUtils.hasItems(wayPointsData)) {
            final ArrayList<WayPointsDetails> waypoints = new ArrayList<>();
            for (LocationData wayPointDetails : wayPointsData) {
                if (wayPointDetails.getLatLng() != null && wayPointDetails.getLatLng().longitude != 0 && wayPointDetails.getLatLng().latitude != 0) {
                    final WayPointsDetails details = new WayPointsDetails();
                    details.setLat(wayPointDetails.getLatLng().latitude);
                    details.setLng(wayPointDetails.getLatLng().longitude);
                    if (ObjectsUtils.isNotEmpty(wayPointDetails.getBookingDropAddress())) {
                        details.setAddress(wayPointDetails.getBookingDropAddress());
                    }
                    details.setPlaceType(wayPointDetails.getPlaceType());
                    // dropType is the ordinal of the stop's type, or -1 when the type is null.
                    details.setDropType((wayPointDetails.getType() != null) ? wayPointDetails.getType().ordinal() : -1);
                    details.setFlatDetail(wayPointDetails.houseNumber);
                    details.setLocality(wayPointDetails.landmark);
                    // Only FAVOURITES, GOOGLE and RECENTS add identifiers, each copying just the
                    // non-empty values; any other type gets none of these fields.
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
            // When wayPointsData has no items, the waypoints field is not assigned at all, whereas
            // a list whose stops were all dropped is sent as an empty list.
            request.waypoints = waypoints;
        }
        // The corporate-ride flag and the drop skip mode are sent as strings, for example "true"
        // or "false" for the flag.
        request.isCorpBooking = String.valueOf(bookingData.isCorpRide());
        request.dropMode = String.valueOf(bookingData.getDropSkipMode());

        if (bookingData.getPaymentInstr() != null && bookingData.getPaymentInstr().size() > 0) {
            request.preferredInstrument = bookingData.getPaymentInstr();
        }
        if (ObjectsUtils.isNotEmpty(bookingData.getPlaceId())) {
            request.placeId = bookingData.getPlaceId();
        }
        request.pickupPlaceId = bookingData.getPickUpPlaceId();
        // Zone fields are filled only for a zonal selection; the point id, zone id and index are
        // turned into strings, so an index of 2 becomes "2".
        if (bookingData.getZoneData() != null && bookingData.getZoneData().isZonal()) {
            request.pickupPointId = String.valueOf(bookingData.getZoneData().getSelectedZonePointId());
            request.softAllocationAutoEnabled = bookingData.getZoneData().isSoftAllocationAutoEnabled();
            request.zoneId = String.valueOf(bookingData.getZoneData().getNewZoneId());
            request.pickUpIndex = String.valueOf(bookingData.getZoneData().getSelectedIndex());
        }
        // A suggested pickup also sets suggestedPickMarker to "true"; the suggested drop has no
        // such marker.
        if (bookingData.getSuggestedLatLng() != null) {
            request.suggestedPickLat = String.valueOf(bookingData.getSuggestedLatLng().latitude);
            request.suggestedPickLng = String.valueOf(bookingData.getSuggestedLatLng().longitude);
            request.suggestedPickMarker = String.valueOf(true);
        }
        if (bookingData.getSuggestedDropLatLng() != null) {
            request.suggestedDropLat = String.valueOf(bookingData.getSuggestedDropLatLng().latitude);
            request.suggestedDropLng = String.valueOf(bookingData.getSuggestedDropLatLng().longitude);
        }
        request.brandedZone = String.valueOf(bookingData.isBrandedZone());
        request.isPriceEnabled = bookingData.isPriceEnabled();
        request.corpRideReasons = bookingData.getCorpRideReason();
        request.corpRideComment = bookingData.getCorpRideReasonComment();
        request.corpExpenseCode = bookingData.getCorpRideExpenseCode();
        if (ObjectsUtils.isNotEmpty(bookingData.getAdOnCartIdId())) {
            request.cartId = bookingData.getAdOnCartIdId();
        }
        // A non-null earlier booking id is sent as oldBookingId, and the cross-sell flag is sent
        // only together with it.
        if (bookingData.getdqBookingId() != null) {
            request.oldBookingId = bookingData.getdqBookingId();
            request.isCrossSellBooking = bookingData.isCrossSelled();
        }
        // The book-any category list is sent only when the book-any flag is true and the list has
        // at least one item.
        if (bookingData.getIsBookAnyCategory() && ObjectsUtils.hasItems(bookingData.getBookAnyCategoryList())) {
            request.bookAnyCategories = bookingData.getBookAnyCategoryList();
        }
        request.packageId = bookingData.getPackageId();
        request.packageType = bookingData.getPackageType();
        request.tipPackageId = bookingData.getTipPackageId();
        request.tipPackageType = bookingData.getTipPackageType();
        request.disableUpdateConsent = bookingData.isUpdateConsentDisabled();
        request.etaChallengeEnabled = bookingData.getEtaChallengedEnabled();
        request.bfseContactList = bookingData.getBfseContactDetails();
        // This runs after the BFSE profile step above, so rider details from bookingData take
        // precedence over the rider built from the profile.
        if (bookingData.getBfseRiderDetails() != null) {
            request.rider = bookingData.getBfseRiderDetails();
        }
        request.insufficientOmBalanceTemplate = bookingData.getInsufficientOmBalanceTemplate();
        // The original location's coordinates are sent only when both are non-zero, using the same
        // zero test as the waypoint filter.
        final LocationData originalLocation = bookingData.getOriginalLocation();
        if (originalLocation != null) {
            final LatLng originalLatLng = originalLocation.getLatLng();
            if (originalLatLng != null && originalLatLng.latitude != 0 && originalLatLng.longitude != 0) {
                request.originalLat = originalLatLng.latitude;
                request.originalLng = originalLatLng.longitude;
            }
        }
        // A pickup note is sent only when the result exists, says a note is available and carries
        // note info; its text and audio id are wrapped in a new PickupNoteData.
        final PickupNotesResult pickUpNoteModel = bookingData.getPickupNoteDetails();
        if (ObjectsUtils.nonNull(pickUpNoteModel) && pickUpNoteModel.getPickupNoteAvailable() && ObjectsUtils.nonNull(pickUpNoteModel.getPickupNoteInfo())) {
            request.pickupNoteText = new TrackResponseModel.PickupNoteData(pickUpNoteModel.getPickupNoteInfo().getPickupNote(), pickUpNoteModel.getPickupNoteInfo().getAudioId());
        }

        if (ObjectsUtils.nonNull(bookingData.getOrderMetadata())) {
            request.orderMetadata = bookingData.getOrderMetadata();
        }

        // The license number, bid id, bid auto-allocation and one-click demand flag are each
        // copied only when non-empty, non-null or true; the license value is assigned to
        // encryptedLicenseNumber as it stands.
        if (ObjectsUtils.isNotEmpty(bookingData.getLicenseNumber())) {
            request.encryptedLicenseNumber = bookingData.getLicenseNumber();
        }
        if (ObjectsUtils.isNotEmpty(bookingData.getBidId())) {
            request.bidId = bookingData.getBidId();
        }
        if (ObjectsUtils.nonNull(bookingData.getBidAutoAllocate())) {
            request.bidAutoAllocation = bookingData.getBidAutoAllocate();
        }
        if (bookingData.isOneClickDemand()) {
            request.isOneClickDemand = bookingData.isOneClickDemand();
        }
        return request;
    }
}
