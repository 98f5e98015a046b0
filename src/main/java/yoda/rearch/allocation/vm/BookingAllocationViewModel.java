/*
 * Connects a screen to a RideAllocationService chosen by the "category_type" argument. The
 * constructor registers a handler with six of the service's streams through a, and each handler
 * copies non-null values into the matching field of this class, which callers read through the
 * getters. Commands such as cancel, reallocate, retry and fare edits build a Bundle, or read the
 * current location and query params from ServicesViewModel, and hand them to the service. The
 * booking id and tenant feed both cancelBooking and loadTrackRide. detachObservers calls a(this)
 * on five of the streams, and resetAllocationState does so on the sixth.
 */
package yoda.rearch.allocation.vm;

import android.arch.lifecycle.n;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.fare.BookingFareView;

import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.RideAllocationService;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.core.rideservice.trackride.TrackRideService;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationFailureTracker;
import yoda.rearch.models.allocation.AllocationSuccessResponse;
import yoda.rearch.models.allocation.AllocationSuccessTracker;
import yoda.rearch.models.allocation.AllocationUpdateResponse;
import yoda.rearch.models.booking.BookingDetails;
import yoda.rearch.models.trip.TripStatusResponse;
import yoda.utils.ObjectUtils;

public class BookingAllocationViewModel extends OlaViewModel {

    private final ServicesViewModel servicesViewModel;
    private TrackRideService trackRideService;
    private String bookingId;
    private String tenant;
    public RideAllocationService allocationService;
    private n<AllocationSuccessTracker> allocationLiveData;
    private n<HttpsErrorCodes> errorLiveData;
    private n<AllocationSuccessResponse> successLiveData;
    private n<AllocationUpdateResponse> updateLiveData;
    private n<TripStatusResponse> statusLiveData;
    private n<AllocationFailureResponse> failureLiveData;
    private AllocationFailureTracker allocation;
    private Bundle arguments;
    private n<Resource<BookingDetails, HttpsErrorCodes>> resultLiveData;

    public BookingAllocationViewModel(TrackRideService trackRideService, ServicesViewModel servicesViewModel, Bundle args) {

        // With null args the service is looked up with an empty category. This assignment must
        // come before observeRideService, which reads allocationService.
        allocationService = servicesViewModel.getAllocationService(ObjectUtils.isNotNull(args) ? args.getString("category_type") : "");
        this.trackRideService = trackRideService;
        this.servicesViewModel = servicesViewModel;
        arguments = args;
        allocationLiveData = new n<>();
        errorLiveData = new n<>();
        successLiveData = new n<>();
        updateLiveData = new n<>();
        statusLiveData = new n<>();
        failureLiveData = new n<>();

        // Called last, so every field the handlers write to is already set when registration
        // happens.
        observeRideService();
    }


    public n<AllocationSuccessTracker> getAllocationLiveData() {
        return allocationLiveData;
    }

    public n<AllocationSuccessResponse> getSuccessLiveData() {
        return successLiveData;
    }

    public n<HttpsErrorCodes> getErrorLiveData() {
        return errorLiveData;
    }

    public n<AllocationFailureResponse> getFailureLiveData() {
        return failureLiveData;
    }

    public n<TripStatusResponse> getStatusLiveData() {
        return statusLiveData;
    }

    public n<AllocationUpdateResponse> getUpdateLiveData() {
        return updateLiveData;
    }

    public ServicesViewModel getServicesViewModel() {
        return servicesViewModel;
    }

    public void observeRideService() {
        allocationService.getBookingDetailsLiveData().a(this, this::publishResult);
        allocationService.getAllocationLiveData().a(this, this::handleAllocationResult);
        allocationService.getFailureLiveData().a(this, this::handleFailure);
        allocationService.getUpdateLiveData().a(this, this::handleUpdate);
        allocationService.getErrorLiveData().a(this, this::handleError);
        allocationService.getSuccessLiveData().a(this, this::handleSuccess);
    }

    /**
     * The fare is cleared first, while the fare view is still reachable. The booking-details
     * stream is not touched here; resetAllocationState covers it.
     */
    public void detachObservers() {
        clearFare();
        allocationService.getAllocationLiveData().a(this);
        allocationService.getFailureLiveData().a(this);
        allocationService.getUpdateLiveData().a(this);
        allocationService.getErrorLiveData().a(this);
        allocationService.getSuccessLiveData().a(this);
    }

    public void resetAllocationState() {
        allocationService.getBookingDetailsLiveData().a(this);
        // After its handler is removed, the booking-details stream is given null through b.
        allocationService.getBookingDetailsLiveData().b(null);
    }

    public void reallocateAtLocation(LocationData location) {
        // The stored constructor Bundle is reused when present. The location keys written here
        // therefore persist in arguments and are overwritten on each call.
        Bundle args = arguments != null ? arguments : new Bundle();
        args.putString("location_type", location.getLocationType());
        args.putParcelable("location_data", Parcels.wrap(location));
        // The current-location value is cast to Parcelable, so it must be one or null for the
        // Bundle to accept it.
        args.putParcelable("location", (Parcelable) servicesViewModel.getCurrentLocationLiveData().a());
        allocationService.reallocate(args);
    }

    public void setBookingIds(String bookingId, String tenant) {
        this.bookingId = bookingId;
        this.tenant = tenant;
    }

    /**
     * The tenant comes from getTenant, not directly from the field, so it follows the latest
     * allocation tracker.
     */
    public void cancelBooking() {
        Bundle args = new Bundle();
        args.putString("booking_id", bookingId);
        args.putString("tenant", getTenant());
        allocationService.cancelBooking(args);

    }

    public void cancelBookingWithReason(String reason) {
        Bundle args = new Bundle();
        args.putString("booking_id", bookingId);
        args.putString("reason", reason);
        allocationService.cancelWithReason(args);
    }

    public String getTenant() {
        // The tenant is recomputed on every call, replacing whatever setBookingIds stored. If
        // allocationLiveData.a() returns null, the value is "citytaxi"; otherwise it is the
        // tracker's getTenant.
        tenant = allocationLiveData.a() == null ? "citytaxi" :
                allocationLiveData.a().getTenant;
        return tenant;
    }

    public void retryAllocation() {
        allocationService.retryAllocation();
    }

    public BookingFareView getFareView() {
        return allocationService.getFareView();
    }

    public LocationData getPickupLocation2() {
        return allocationService.getFareView() != null ? allocationService.getFareView().getPickupLocation() : null;
    }

    private void handleSuccess(AllocationSuccessResponse successResponse) {
        if (successResponse != null) {
            successLiveData.b(successResponse);
        }
    }

    private void handleError(HttpsErrorCodes error) {
        if (error != null) {
            publishError(error);
        }
    }

    private void handleUpdate(AllocationUpdateResponse response) {
        if (response != null) getUpdateLiveData().b(response);
    }

    private void handleFailure(AllocationFailureResponse response) {
        if (response != null) {
            failureLiveData.b(response);
        }
    }

    private void handleAllocationResult(AllocationSuccessTracker response) {
        if (response != null) getAllocationLiveData().b(response);
    }

    private void publishError(HttpsErrorCodes error) {

        // Clearing Allocation state
        allocationService.clearAllocationState();

        // A null error is replaced by a default HttpsErrorCodes, so observers of errorLiveData
        // never receive null from this path.
        if (error == null) error = new HttpsErrorCodes();
        errorLiveData.b(error);
    }

    public String getBookingId2() {
        // An id set through setBookingIds wins. Otherwise the service's booking response supplies
        // it, and with neither the result is null.
        if (bookingId != null) return bookingId;
        if (allocationService.getBookingResponse() != null) {
            return allocationService.getBookingResponse().getBookingId();
        } else {
            return null;
        }
    }

    public void loadTrackRide() {
        // The id and tenant must be set on trackRideService before fetchTrackRide, which runs on
        // the next line.
        trackRideService.setBookingId(getBookingId2());
        trackRideService.setTenant(getTenant());
        // The query map is empty, and the user id is cast to String from the AppContainer holder.
        // The returned object gets handleResourceResult registered against this view model.
        trackRideService.fetchTrackRide(new HashMap<>(), (String) AppContainer.getInstance().getUserIdLiveData().a()).a(this, this::handleResourceResult);
    }

    // Status is a plain string: "SUCCESS", "FAILURE" or "LOADING"
    private void handleResourceResult(Resource resource) {
        // Switching on a String throws NullPointerException when status is null. Any unrecognised
        // status falls through to default and is ignored, like "LOADING".
        switch (resource.status) {
            case "SUCCESS":
                ((n) statusLiveData).b(resource.getData());
                break;

            // Track-ride failures share publishError with allocation errors, so they also clear
            // the allocation state.
            case "FAILURE":
                publishError((HttpsErrorCodes) resource.getError());
                break;

            case "LOADING":
            default:
                break;
        }
    }

    public void setAllocation(AllocationFailureTracker allocation) {
        this.allocation = allocation;
    }

    public AllocationFailureTracker getAllocation() {
        return allocation;
    }

    public n<Resource<BookingDetails, HttpsErrorCodes>> getResultLiveData() {
        // This field is created lazily rather than in the constructor. It exists after the first
        // call here or after the first non-null booking-details result reaches publishResult.
        if (resultLiveData == null) {
            resultLiveData = new n<>();
        }
        return resultLiveData;
    }

    public void updateFareForLocation(LocationData newDestination) {
        // The current location and the query params from ServicesViewModel are read at call time.
        // The params are passed as a raw Map.
        allocationService.updateDestination(getCurrentLocation(), newDestination, (Map) servicesViewModel.getQueryParamsLiveData().a());
    }

    private void publishResult(Resource<BookingDetails, HttpsErrorCodes> response) {
        if (response != null) getResultLiveData().b(response);
    }

    public void updateFare(String fareId, String updatedFareText) {
        if (getFareView() != null) {
            // getFareView is fetched again for each step. A null text is stored as "", so the fare
            // view never receives null text from here, while the fare id is passed through as
            // given.
            getFareView().updateFareText(updatedFareText == null ? "" : updatedFareText);
            getFareView().updateFareId(fareId);
        }
    }

    public void clearFare() {
        // Nothing happens without a fare view. Otherwise the text is emptied and the id nulled,
        // which is the same state updateFare produces for a null id and null text.
        if (getFareView() != null) {
            getFareView().updateFareText("");
            getFareView().updateFareId(null);
        }
    }

    private Location getCurrentLocation() {
        // The value is cast to Location, so whatever ServicesViewModel holds must be one or null,
        // or a ClassCastException follows.
        return (Location) servicesViewModel.getCurrentLocationLiveData().a();
    }
}
