/*
 * Holds the shared state and LiveData outputs for a booking-allocation flow, and issues pricing
 * and retry pre-cancel network calls. The constructor reads device info, user profile and city id
 * once from BookingRepository and gets a CityRidesApi service. Callers then set booking data and
 * extra params before requesting pricing. A pricing request merges pickup, fare, drop, device,
 * payment and tip details into the extra-params map. It publishes the outcome either into the
 * shared pricing holder or into a new holder for that one call. Subclasses supply the Bundle-based
 * lifecycle methods.
 */
package yoda.rearch.core.rideservice;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.PreCancelResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.allocation.vm.AllocationViewModel;
import yoda.rearch.allocation.UpsellAnalytics;
import yoda.rearch.category.cityrides.CityRidesApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.allocation.RetryPreCancelResponse;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.utils.ObjectsUtils;

public abstract class BaseAllocationRepository {

    /**
     * Receives loading, then success or failure, from requestPricing. It is created lazily by
     * getPricingResult, not in the constructor.
     */
    private MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> pricingResult;

    /**
     * This is the caller's request map, stored as given. Pricing calls write their keys into this
     * same map, so those values stay in it and appear in later requests.
     */
    private Map<String, Object> extraParams;

    private MutableLiveData<RetryCancelResponse> cancelResult;

    private MutableLiveData<HttpsErrorCodes>  errorResult;

    /**
     * Holds the Event-wrapped outcome of preCancelRetryBooking. It is created lazily by its
     * getter.
     */
    private MutableLiveData<Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>>> cancelRetryResult;

    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> pricingEvent;

    protected NetworkRequest<RetryModel, HttpsErrorCodes> request;

    private CityRidesApi cityRidesService;

    protected BookingData bookingData;

    public long lastRequestTime;

    protected DeviceInfo deviceInfo;

    protected UserProfile userProfile;

    protected String cityId;

    private MutableLiveData<HttpsErrorCodes> secondaryError;

    private MutableLiveData<AllocationModel> allocationModel;

    private MutableLiveData<AllocationFailureResponse> allocationFailure;

    private MutableLiveData<RetryModel> allocationResult;

    private MutableLiveData<Resource<PreCancelResponse, HttpsErrorCodes>> preCancelResult;

    /**
     * The fare id of this value is sent as fare_id on the next pricing request. With null, fare_id
     * is not written, but a value left from an earlier call stays in the shared map.
     */
    public void setBookingData(BookingData bookingData) {
        this.bookingData = bookingData;
    }

    /**
     * The map is not copied and is later changed by pricing requests, so an immutable map would
     * throw UnsupportedOperationException. Passing null makes each pricing call build its own map
     * instead.
     */
    public void setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Sets five holders to null so observers see an empty state. The pricing, pre-cancel, retry,
     * secondary-error and basic-response holders keep their values. setValue must run on the main
     * thread.
     */
    public void clearResults() {
        getAllocationModel().setValue(null);
        getAllocationFailure().setValue(null);
        getAllocationResult().setValue(null);
        getErrorResult().setValue(null);
        getCancelResult().setValue(null);
    }

    /**
     * The constructor already creates this holder. The null check only creates one if it is
     * missing.
     */
    public MutableLiveData<AllocationFailureResponse> getAllocationFailure() {
        if (allocationFailure == null) {
            allocationFailure = new MutableLiveData<>();
        }
        return allocationFailure;
    }

    public MutableLiveData<AllocationModel> getAllocationModel() {
        if (allocationModel == null) {
            allocationModel = new MutableLiveData<>();
        }
        return allocationModel;
    }

    private TrackBooking trackBooking;

    private MutableLiveData<BasicResponse> basicResponse;

    private Bundle bundle;

    /**
     * Takes the current values of three BookingRepository live holders once, so later changes
     * there are not seen here. A holder with a value of another type makes the cast throw
     * ClassCastException. Seven holders are created here; the pricing, pricing-event, retry and
     * pre-cancel holders stay null until their getters run.
     */
    public BaseAllocationRepository() {
        deviceInfo = (DeviceInfo) BookingRepository.getInstance().getBookingLive().getValue();
        userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        cityId = (String) BookingRepository.getInstance().getBookingIdLive().getValue();

        cityRidesService = BookingRepository.getInstance().createService(CityRidesApi.class);
        allocationModel = new MutableLiveData<>();
        allocationFailure= new MutableLiveData<>();
        allocationResult = new MutableLiveData<>();
        errorResult = new MutableLiveData<>();
        cancelResult = new MutableLiveData<>();
        basicResponse = new MutableLiveData<>();
        secondaryError = new MutableLiveData<>();
    }

    /**
     * Returns a new map with lat and lng as strings. For example, latitude 12.9716 becomes
     * "12.9716", and a null location gives "0.0" for both values.
     */
    protected Map<String, Object> buildLocationParams(Location location) {
        String stringLat = "0.0";
        String stringLng = "0.0";
        if (location != null) {
            stringLat = String.valueOf(location.getLatitude());
            stringLng = String.valueOf(location.getLongitude());
        }
        Map<String, Object> deviceObject = new HashMap<>();
        deviceObject.put("lat", stringLat);
        deviceObject.put("lng", stringLng);
        return deviceObject;
    }

    public MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> getPricingResult() {
        if (pricingResult == null) {
            pricingResult = new MutableLiveData<>();
        }
        return pricingResult;
    }

    /**
     * These five Bundle-based methods are implemented by each subclass. They take a non-null
     * Bundle, except clear.
     */
    public abstract void saveState(@NonNull Bundle bundle);

    public abstract void restoreState(@NonNull Bundle bundle);

    public abstract void initialize(@NonNull Bundle bundle);

    public abstract void clear();

    public abstract void resume(@NonNull Bundle bundle);

    /**
     * Delegates to fetchPricingWithTip with no drop location, no tip package and a zero tip. Only
     * pickup, fare, device and instrument keys are added.
     */
    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> fetchPricing(Location pickupLocation,
                                                                                                LocationData pickupLocationData,
                                                                                                Map preferredInstrument,
                                                                                                AllocationViewModel.EventTarget eventTarget) {
        return fetchPricingWithTip(pickupLocation, pickupLocationData, preferredInstrument, null, null, null, 0, eventTarget);
    }

    /**
     * Same request as requestPricing, but without a drop location.
     */
    public void requestPricingDefault(Location pickupLocation,
                                      LocationData pickupLocationData,
                                      Map preferredInstrument) {
        requestPricing(pickupLocation, pickupLocationData, preferredInstrument, null);
    }

    /**
     * Publishes loading, then success or failure, into the shared getPricingResult holder. Every
     * observer of that holder sees the outcome of every call.
     */
    public void requestPricing(Location pickupLocation,
                               LocationData pickupLocationData,
                               Map preferredInstrument,
                               LocationData dropLocationData) {
        Map<String, Object> queryParams = new HashMap<>();
        Map<String, Object> extraParams = getExtraParams();
        Map<String, String> pickupParams;
        // Reuse the pickup map already present in the extra params, if any
        if (extraParams != null) {
            // The existing pickup entry is cast without a check and updated in place. A non-Map
            // value under "pickup" throws ClassCastException.
            if (extraParams.containsKey("pickup")) {
                pickupParams = (Map<String, String>) extraParams.get("pickup");
            } else {
                pickupParams = new HashMap<>();
            }
        } else {
            pickupParams = new HashMap<>();
            // With no extra params set, a local map is used, so nothing carries over between
            // calls.
            extraParams = queryParams;
        }
        // Pickup fields are only written when a LatLng exists; otherwise the pickup map is sent as
        // found, possibly empty. zone_id and point_id are only added when they are non-empty.
        if (pickupLocationData != null && pickupLocationData.getLatLng() != null) {
            pickupParams.put("lat", String.valueOf(pickupLocationData.getLatLng().latitude));
            pickupParams.put("lng", String.valueOf(pickupLocationData.getLatLng().longitude));
            pickupParams.put("place_id", pickupLocationData.getPlaceId());
            if (ObjectsUtils.isNotEmpty(pickupLocationData.zoneId)) pickupParams.put("zone_id", pickupLocationData.zoneId);
            if (ObjectsUtils.isNotEmpty(pickupLocationData.zonePointId)) pickupParams.put("point_id", pickupLocationData.zonePointId);
        }
        extraParams.put("pickup", pickupParams);
        final BookingData selectedFare = bookingData;
        if (selectedFare != null) {
            extraParams.put("fare_id", selectedFare.getFareId());
        }
        if (dropLocationData != null) {
            LatLng destinationLatLng = dropLocationData.getLatLng();
            // A zero latitude or longitude counts as unset. A drop at (19.07, 0.0) adds neither
            // original_lat nor original_lng.
            if (destinationLatLng != null && destinationLatLng.latitude != 0 && destinationLatLng.longitude != 0) {
                extraParams.put("original_lat", destinationLatLng.latitude);
                extraParams.put("original_lng", destinationLatLng.longitude);
            }
        }
        // The device section is sent only when device info was read at construction. Its lat and
        // lng come from the device location argument, not the pickup point, and fall back to
        // "0.0".
        if (deviceInfo != null) {
            Map<String, Object> deviceParams = buildLocationParams(pickupLocation);
            deviceParams.put("rooted", String.valueOf(deviceInfo.isRooted()));
            deviceParams.put("device_model", String.valueOf(DeviceInfo.device_model));
            extraParams.put("device", deviceParams);
        }
        // A null or empty instrument map is left out of the request.
        if (preferredInstrument != null && preferredInstrument.size() > 0) {
            extraParams.put("preferred_instrument", preferredInstrument);
        }

        // Loading is set before the call is enqueued, so observers see it first.
        getPricingResult().setValue(Resource.loading());
        cityRidesService.getPricing(extraParams)
                .enqueue("PRICING_CALL", new ResponseCallback<PricingResponseData, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable t, @Nullable HttpsErrorCodes errorModel) {
                        getPricingResult().setValue(Resource.failure(errorModel));
                    }

                    @Override
                    public void onSuccess(PricingResponseData response) {
                        getPricingResult().setValue(Resource.success(response));
                    }
                });
    }

    /**
     * Returns a new holder per call, so each caller gets only its own Event-wrapped response.
     * Unlike requestPricing, no loading value is emitted, and the holder stays empty until the
     * reply. The request building matches requestPricing, plus tip and cross-sell keys.
     */
    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> fetchPricingWithTip(Location pickupLocation,
                                                                                                LocationData pickupLocationData,
                                                                                                Map preferredInstrument,
                                                                                                LocationData dropLocationData,
                                                                                                String tipPackageId,
                                                                                                String tipPackageType,
                                                                                                double tip,
                                                                                                AllocationViewModel.EventTarget eventTarget) {
        final MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> result = new MutableLiveData<>();

        Map<String, Object> queryParams = new HashMap<>();
        Map<String, Object> extraParams = this.getExtraParams();
        Map<String, String> pickupParams;
        // Reuse the pickup map already present in the extra params, if any
        if (extraParams != null) {
            if (extraParams.containsKey("pickup")) {
                pickupParams = (Map<String, String>) extraParams.get("pickup");
            } else {
                pickupParams = new HashMap<>();
            }
        } else {
            pickupParams = new HashMap<>();
            extraParams = queryParams;
        }
        if (pickupLocationData != null && pickupLocationData.getLatLng() != null) {
            pickupParams.put("lat", String.valueOf(pickupLocationData.getLatLng().latitude));
            pickupParams.put("lng", String.valueOf(pickupLocationData.getLatLng().longitude));
            pickupParams.put("place_id", pickupLocationData.getPlaceId());
            if (ObjectsUtils.isNotEmpty(pickupLocationData.zoneId)) pickupParams.put("zone_id", pickupLocationData.zoneId);
            if (ObjectsUtils.isNotEmpty(pickupLocationData.zonePointId)) pickupParams.put("point_id", pickupLocationData.zonePointId);
        }
        extraParams.put("pickup", pickupParams);
        final BookingData selectedFare = this.bookingData;
        if (selectedFare != null) {
            extraParams.put("fare_id", selectedFare.getFareId());
        }
        if (dropLocationData != null) {
            LatLng destinationLatLng = dropLocationData.getLatLng();
            if (destinationLatLng != null && destinationLatLng.latitude != 0 && destinationLatLng.longitude != 0) {
                extraParams.put("original_lat", destinationLatLng.latitude);
                extraParams.put("original_lng", destinationLatLng.longitude);
            }
        }
        if (deviceInfo != null) {
            Map<String, Object> deviceParams = buildLocationParams(pickupLocation);
            deviceParams.put("rooted", String.valueOf(deviceInfo.isRooted()));
            deviceParams.put("device_model", String.valueOf(DeviceInfo.device_model));
            extraParams.put("device", deviceParams);
        }
        if (preferredInstrument != null && preferredInstrument.size() > 0) {
            extraParams.put("preferred_instrument", preferredInstrument);
        }

        // Tip keys are sent only with a non-empty package id. In that case tip_amount is sent even
        // when it is 0, and the package type may be null.
        if (!ObjectsUtils.isEmpty(tipPackageId)) {
            extraParams.put("selected_tip_package_id", tipPackageId);
            extraParams.put("selected_tip_package_type", tipPackageType);
            extraParams.put("tip_amount", tip);
        }

        // Retry-cancel and stock-out pricing calls belong to the cross-sell flow
        if (eventTarget == AllocationViewModel.EventTarget.RETRY_CANCEL || eventTarget == AllocationViewModel.EventTarget.STOCK_OUT)
            extraParams.put("cross_sell_flow", true);

        // Both callbacks call eventTarget.name(), so eventTarget must not be null.
        cityRidesService.getPricing(extraParams)
                .enqueue("PRICING_CALL", new ResponseCallback<PricingResponseData, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable t, @Nullable HttpsErrorCodes errorModel) {
                        result.setValue(new Event<>(Resource.failure(errorModel)));
                        // Logs the failure with the error message, or an empty string when no
                        // error model came back.
                        UpsellAnalytics.trackPricingApiResponse("failure",
                                errorModel != null ? errorModel.getMessage() : "", eventTarget.name());
                    }

                    @Override
                    public void onSuccess(PricingResponseData response) {
                        result.setValue(new Event<>(Resource.success(response)));
                        UpsellAnalytics.trackPricingApiResponse("success", "", eventTarget.name());
                    }
                });
        return result;
    }

    public MutableLiveData<RetryCancelResponse> getCancelResult() {
        if (cancelResult == null){
            cancelResult = new MutableLiveData<>();
        }
        return cancelResult;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorResult() {
        if (errorResult == null){
            errorResult = new MutableLiveData<>();
        }
        return errorResult;
    }

    public MutableLiveData<RetryModel> getAllocationResult() {
        if( allocationResult==null){
            allocationResult= new MutableLiveData<>();
        }
        return allocationResult;
    }

    public MutableLiveData<Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>>> getCancelRetryResult() {
        if (cancelRetryResult == null){
            cancelRetryResult = new MutableLiveData<>();
        }
        return cancelRetryResult;
    }

    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> getPricingEvent() {
        if (pricingEvent == null) {
            pricingEvent = new MutableLiveData<>();
        }
        return pricingEvent;
    }

    public MutableLiveData<HttpsErrorCodes> getSecondaryError() {
        if (secondaryError == null) {
            secondaryError =  new MutableLiveData<>();
        }
        return secondaryError;
    }

    public MutableLiveData<BasicResponse> getBasicResponse() {
        if (basicResponse == null) {
            basicResponse = new MutableLiveData<>();
        }
        return basicResponse;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    /**
     * Sends the given params with the city id read at construction. The outcome goes into the
     * shared cancelRetryResult holder as an Event.
     */
    public void preCancelRetryBooking(Map<String,String> extraParams) {
        cityRidesService.preCancelBooking(extraParams,cityId)
                .enqueue("PRE_CANCEL_RETRY_BOOKING", new ResponseCallback<RetryPreCancelResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable t, @Nullable HttpsErrorCodes errorModel) {
                        getCancelRetryResult().setValue(new Event<>(Resource.failure(errorModel)));
                        UpsellAnalytics.trackRetryPreCancelApiResponse("FAILURE",
                                errorModel != null ? errorModel.getMessage() : "");
                    }

                    @Override
                    public void onSuccess(RetryPreCancelResponse response) {
                        // Only a reply carrying cross-sell blocker data counts as success. A null
                        // reply or one without that data is published as failure with an empty
                        // HttpsErrorCodes, so observers treat it as an error.
                        if (response != null && response.getCrossCellBlockerData() != null) {
                            getCancelRetryResult().setValue(new Event<>(Resource.success(response)));
                            UpsellAnalytics.trackRetryPreCancelApiResponse("SUCCESS", "");
                        } else {
                            getCancelRetryResult().setValue(new Event<>(Resource.failure(new HttpsErrorCodes())));
                            UpsellAnalytics.trackRetryPreCancelApiResponse("FAILURE", "empty response");
                        }
                    }
                });
    }

    /**
     * Created lazily. Besides its getter, only resetAllocation writes to it here, by setting it to
     * null.
     */
    public MutableLiveData<Resource<PreCancelResponse, HttpsErrorCodes>> getPreCancelResult() {
        if (preCancelResult == null) {
            preCancelResult = new MutableLiveData<>();
        }
        return preCancelResult;
    }

    /**
     * Clears the allocation holders (as clearResults does) and the pre-cancel result, so a new
     * allocation starts from nothing.
     */
    public void resetAllocation() {
        clearResults();
        getPreCancelResult().setValue(null);
    }

    public void setTrackBooking(TrackBooking trackBooking) {
        this.trackBooking = trackBooking;
    }

    /**
     * The Bundle is kept by reference, so later changes made by the caller are visible through
     * getBundle.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public TrackBooking getTrackBooking() {
        return trackBooking;
    }

    /**
     * Returns the value from setBookingData, the same one whose fare id goes into pricing
     * requests.
     */
    public BookingData getBookingData() {
        return bookingData;
    }
}
