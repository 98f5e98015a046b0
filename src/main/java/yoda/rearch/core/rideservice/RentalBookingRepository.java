/*
 * Drives a rental booking through the rental API: it creates a booking from saved booking data,
 * cancels one by id, and polls its retry status, each as an enqueued asynchronous request. Every
 * callback goes through a post method into a matching handle method, which writes the outcome into
 * LiveData holders inherited from BaseAllocationRepository and then calls clearResults. State
 * shared with the base class includes the user profile, the city id and the tracked booking, which
 * supplies a fallback booking id when a Bundle has none. Creation records the returned booking as
 * tracked before its result is posted, so later cancel and resume calls can find it.
 */
package yoda.rearch.core.rideservice;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;

import org.parceler.Parcels;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationCancelRequest;
import yoda.rearch.category.rental.RentalApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.BookingAllocationModel;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.booking.BookingParamFactory;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.utils.ObjectsUtils;

public class RentalBookingRepository extends BaseAllocationRepository {

    private RentalApi rentalService;
    /**
     * Reassigned on every retryBookingRental call, so it refers only to the most recent retry
     * request.
     */
    private com.ixtatix.network.NetworkRequest<RetryModel, HttpsErrorCodes> retryCall;

    public RentalBookingRepository(final RentalApi rentalService) {
        this.rentalService = rentalService;
    }

    @Override
    public void initialize(Bundle startState) {
        // A missing or empty booking_id falls back to the tracked booking's id; with neither, no
        // cancel request is sent.
        String bookingId = startState.getString("booking_id");
        bookingId = resolveBookingId(bookingId);

        if (ObjectsUtils.isNotEmpty(bookingId)) {
            final AllocationCancelRequest cancelRequest = new AllocationCancelRequest();
            cancelRequest.bookingId = bookingId;

            // reason and reason_text are copied as found in the Bundle, so either may be null in
            // the request.
            cancelRequest.reason = startState.getString("reason");
            cancelRequest.reasonText = startState.getString("reason_text");

            cancelBookingRental(cancelRequest);
        }
    }

    /**
     * Fills in the user id only when a profile is loaded, then sends the cancel; both outcomes
     * reach handleCancelResult, where a failure without a body becomes a default FAILURE response.
     */
    private void cancelBookingRental(AllocationCancelRequest cancelAllocation) {
        final UserProfile profile = this.userProfile;
        if (profile != null) {
            cancelAllocation.userId = profile.getUserId();
        }
        rentalService.cancelBookingRetry(cancelAllocation, "")
                .enqueue("CANCEL_RETRY_BOOKING_RENTAL", new ResponseCallback<RetryCancelResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(final Throwable throwable, final HttpsErrorCodes errorCodes) {
                        postCancelResult(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(final RetryCancelResponse response) {
                        postCancelResult(Resource.success(response));
                    }
                });
    }

    /**
     * Sends the create request for the current cityId and reports every outcome twice: to the
     * LiveData via postCreateResult, and to AllocationAnalytics with the same request.
     */
    private void createBookingRental(final CreateBookingRequest request) {
        rentalService.createBooking(request, cityId)
                .enqueue("CREATE_BOOKING_RENTAL", new ResponseCallback<BookingAllocationModel, AllocationFailureResponse>() {
                    @Override
                    public void onFailure(final Throwable throwable,
                                          final AllocationFailureResponse failureResponse) {
                        postCreateResult(Resource.failure(failureResponse));
                        AllocationAnalytics.reportBookingCreate(request, Resource.failure(failureResponse));
                    }

                    @Override
                    public void onSuccess(final BookingAllocationModel allocationModel) {
                        // A successful HTTP call still counts as a failure unless the body exists
                        // and its status equals SUCCESS ignoring case, so "success" passes but
                        // "PENDING" or a null body takes the failure path.
                        if (allocationModel != null && "SUCCESS".equalsIgnoreCase(allocationModel
                                .status)) {
                            // The booking becomes the tracked booking before the result is posted,
                            // so observers reacting to the success already see it through
                            // getTrackBooking.
                            setTrackBooking(allocationModel.getBooking());
                            postCreateResult(Resource.success(allocationModel));
                            AllocationAnalytics.reportBookingCreate(request, Resource.success(allocationModel));
                        } else {
                            postCreateResult(Resource.failure(allocationModel));
                            AllocationAnalytics.reportBookingCreate(request, Resource.failure(allocationModel));
                        }
                    }
                });
    }

    /**
     * Adds user_id to the caller's map itself, so the map passed in is changed; resume builds a
     * fresh map for each call.
     */
    private void retryBookingRental(final Map<String, String> requestParams) {
        final UserProfile profile = this.userProfile;
        if (profile != null) {
            requestParams.put("user_id", profile.getUserId());
        }
        (retryCall = rentalService.getBookingRetry(requestParams, ""))
                .enqueue("RETRY_BOOKING_RENTAL", new ResponseCallback<RetryModel, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(final Throwable throwable, final HttpsErrorCodes errorCodes) {
                        postRetryResult(Resource.failure(errorCodes));
                    }

                    @Override
                    public void onSuccess(final RetryModel retryModel) {
                        // A null body posts nothing, so observers receive neither a success nor an
                        // error for that response.
                        if (retryModel != null) {
                            postRetryResult(Resource.success(retryModel));
                        }
                    }
                });
    }

    /**
     * Copies the network model field by field into the AllocationModel that observers of
     * getAllocationModel receive; a field added to BookingAllocationModel is not carried over
     * unless a line is added here.
     */
    private AllocationModel toAllocationModel(BookingAllocationModel allocationModel) {
        AllocationModel model = new AllocationModel();

        model.status = allocationModel.status;
        model.getTenant = allocationModel.tenant;
        model.header = allocationModel.getHeader();
        model.getBookingState = allocationModel.getBookingState();
        model.text = allocationModel.getText();
        model.getStateId = allocationModel.getStateId();
        model.getBooking = allocationModel.getBooking();
        model.getDefaultDriverImage = allocationModel.getDefaultDriverImage();
        model.getBgLocCfg = allocationModel.bgLocCfg;
        model.continueToRetry = allocationModel.getContinueToRetry();
        model.getAllocatedEta = allocationModel.getAllocatedEta();
        model.getRetryDetails = allocationModel.getRetryDetails();
        model.getStockOutDetails = allocationModel.getStockOutDetails();
        model.getAuthDetails = allocationModel.getAuthDetails();
        model.getBookingId = allocationModel.bookingId;
        model.features = allocationModel.getFeatures();
        model.consentsData = allocationModel.getConsentsData();

        return model;
    }

    /**
     * Builds a create request from the current booking data and sends it; with no booking data,
     * nothing is sent. The factory picks the params builder by the booking's category id, and the
     * Bundle supplies the pickup Location, the wrapped LocationData and the location_type.
     */
    @Override
    public void saveState(@NonNull final Bundle outState) {
        final BookingData bookingData = getBookingData();
        if (bookingData != null) {
            // The cast expects the category's builder to return a CreateBookingRequest; any other
            // type throws ClassCastException here.
            final CreateBookingRequest request = (CreateBookingRequest) BookingParamFactory
                    .getBookingCreateManager(bookingData.getCategoryId(), bookingData)
                    .getParams((Location) outState
                                    .getParcelable("location"),
                            (LocationData) Parcels.unwrap(outState.getParcelable("location_data")));

            request.locationType = outState.getString("location_type");
            // isNewApp is set only when the shared BookingRepository already holds a
            // CustomerSession; otherwise the request keeps its default value.
            CustomerSession profile = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
            if (profile != null) {
                request.isNewApp = profile.isNewAppEnabled();
            }
            createBookingRental(request);
        }
    }

    @Override
    public void requestPricingDefault(final Location location, final LocationData locationData, final Map outState) {
    }

    @Override
    public void restoreState(@NonNull Bundle savedState) {
    }

    @Override
    public void clear() {
    }

    /**
     * Polls the retry endpoint for a booking id taken from the Bundle or, failing that, from the
     * tracked booking; with neither, no request is made. tenant is always sent as local.
     */
    @Override
    public void resume(Bundle savedState) {
        Map<String, String> params = new HashMap<>();
        String bookingId = savedState.getString("booking_id");
        params.put("tenant", "local");
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            params.put("booking_id", bookingId);
            retryBookingRental(params);
        } else {
            if (getTrackBooking() != null) {
                params.put("booking_id", getTrackBooking().getBookingId());
                retryBookingRental(params);
            }
        }
    }

    // Falls back to the tracked booking's id when the given value is empty.
    private String resolveBookingId(String bookingId) {
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            return bookingId;
        }
        return getTrackBooking() != null ? getTrackBooking().getBookingId() : null;
    }

    /**
     * States are matched as strings; any state other than SUCCESS or FAILURE, such as a loading
     * state, leaves the LiveData untouched.
     */
    private void handleCreateBookingResult(final Resource<BookingAllocationModel,
            AllocationFailureResponse> result) {
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    BookingAllocationModel allocationResult = result.getData();

                    if (allocationResult != null) {
                        TrackBooking activeBooking = allocationResult.getBooking();
                        // The active booking id is saved to the shared BookingRepository before
                        // the allocation model is published, so anything reading the active
                        // booking on that update finds it.
                        if (ObjectsUtils.isNonNull(activeBooking)) {
                            BookingRepository.getInstance().saveActiveBooking(activeBooking.getBookingId());
                        }
                        AllocationModel model = toAllocationModel(allocationResult);
                        getAllocationModel().setValue(model);
                    }
                    clearResults();
                    break;
                case "FAILURE":
                    clearResults();
                    // Observers always get a non-null failure object: a missing error is replaced
                    // with an empty AllocationFailureResponse.
                    AllocationFailureResponse error = result.getError() != null
                            ? result.getError() : new AllocationFailureResponse();
                    getAllocationFailure().setValue(error);
            }
        }
    }

    private void postCreateResult(final Resource<BookingAllocationModel,
            AllocationFailureResponse> response) {
        handleCreateBookingResult(response);
    }

    private void postCancelResult(final Resource<RetryCancelResponse, HttpsErrorCodes> response) {
        handleCancelResult(response);
    }

    private void postRetryResult(final Resource<RetryModel, HttpsErrorCodes> response) {
        handleRetryResult(response);
    }

    /**
     * A SUCCESS or FAILURE result always reaches getCancelResult. A failure uses the body when one
     * is present; otherwise it posts a response built from FAILURE and three empty strings.
     */
    private void handleCancelResult(final Resource<RetryCancelResponse, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    this.getCancelResult().setValue(result.getData());
                    clearResults();
                    break;
                case "FAILURE":
                    if (result.getData() != null) {
                        getCancelResult().setValue(result.getData());
                    } else {
                        getCancelResult().setValue(new RetryCancelResponse("FAILURE",
                                "", "", ""));
                    }
                    clearResults();
                    break;
            }
        }
    }

    /**
     * Success and failure go to separate LiveData: the RetryModel goes to getAllocationResult, and
     * the HttpsErrorCodes go to getErrorResult.
     */
    private void handleRetryResult(final Resource<RetryModel, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "SUCCESS":
                    getAllocationResult().setValue(result.getData());
                    clearResults();
                    break;
                case "FAILURE":
                    getErrorResult().setValue(result.getError());
                    clearResults();
                    break;
            }
        }
    }
}
