/*
 * Drives the outstation booking lifecycle against OutstationApi: creating a booking, fetching its
 * retry state and cancelling it, each as an asynchronous call. Every callback goes through a
 * static deliver method into a handle method, which publishes the outcome to a holder inherited
 * from BaseAllocationRepository and then calls clearResults. The lifecycle hooks start the calls:
 * saveState creates, resume retries and initialize cancels, each reading its inputs from the given
 * Bundle. The tracked booking set after a successful create is the shared state that lets resume
 * and initialize work without an explicit booking id.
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
import com.lorvinor.customer.model.confirmation.BookingData;

import org.parceler.Parcels;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationCancelRequest;
import yoda.rearch.category.outstation.OutstationApi;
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

public class OutstationBookingRepository extends BaseAllocationRepository {
    private OutstationApi outstationService;
    /**
     * Holds the most recent retry request; each retryBooking call replaces it.
     */
    private com.ixtatix.network.NetworkRequest<RetryModel, HttpsErrorCodes> pendingRequest;

    public OutstationBookingRepository(OutstationApi outstationService) {
        this.outstationService = outstationService;
    }

    @Override
    public void restoreState(@NonNull Bundle outState) {

    }

    @Override
    public void initialize(Bundle inputs) {
        String bookingId = resolveBookingId(inputs.getString("booking_id"));
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            AllocationCancelRequest request = new AllocationCancelRequest();
            request.bookingId = bookingId;
            request.reason = inputs.getString("reason");
            request.reasonText = inputs.getString("reason_text");
            cancelBooking(request);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void saveState(@NonNull Bundle inState) {
        BookingData bookingData = getBookingData();
        if (ObjectsUtils.isNonNull(bookingData)) {
            CreateBookingRequest request = (CreateBookingRequest) BookingParamFactory.getBookingCreateManager(bookingData.getCategoryId(), bookingData)
                    .getParams(
                    (Location) inState.getParcelable("location"),
                    (LocationData) Parcels.unwrap(inState.getParcelable("location_data"))
            );
            request.locationType = inState.getString("location_type");
            CustomerSession config = BookingRepository.getInstance().getDetailsLive().getValue();
            if (config != null) {
                request.isNewApp = config.isNewAppEnabled();
            }
            createBooking(request);
        }
    }

    @Override
    public void requestPricingDefault(Location location, LocationData dropLocation, Map fareId) {

    }

    @Override
    public void resume(Bundle inputs) {
        Map<String, String> map = new HashMap<>();
        String bookingId = inputs.getString("booking_id");
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            map.put("booking_id", bookingId);
            String tenant = inputs.getString("tenant");
            map.put("tenant", tenant != null ? tenant : "citytaxi");
            retryBooking(map);
        } else if (getTrackBooking() != null) {
            bookingId = getTrackBooking().getBookingId();
            String tenant = getAllocationModel().getValue() == null ? "citytaxi" : getAllocationModel().getValue().getTenant;
            map.put("booking_id", bookingId);
            map.put("tenant", tenant != null ? tenant : "citytaxi");
            retryBooking(map);
        }
    }

    private void cancelBooking(AllocationCancelRequest request) {
        // The user id is attached only when a profile is loaded. Both outcomes are wrapped in a
        // Resource and handed to handleCancelResult.
        if (userProfile != null) {
            request.userId = userProfile.getUserId();
        }
        outstationService.cancelRetryBooking(request, "")
                .enqueue("OUTSTATION_CANCEL_BOOKING", new ResponseCallback<RetryCancelResponse, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                        deliverCancelResult(OutstationBookingRepository.this, Resource.failure(httpsErrorCodes));
                    }

                    @Override
                    public void onSuccess(RetryCancelResponse cancelResponse) {
                        deliverCancelResult(OutstationBookingRepository.this, Resource.success(cancelResponse));
                    }
                });
    }

    private void createBooking(CreateBookingRequest request) {
        outstationService.createBooking(request, cityId)
                .enqueue("OUTSTATION_CREATE_BOOKING", new ResponseCallback<BookingAllocationModel, AllocationFailureResponse>() {
                    @Override
                    public void onFailure(Throwable throwable, AllocationFailureResponse allocationFailureResponseHttpsErrorCodes) {
                        deliverCreateResult(OutstationBookingRepository.this, Resource.failure(allocationFailureResponseHttpsErrorCodes));
                        AllocationAnalytics.reportBookingCreate(request, Resource.failure(allocationFailureResponseHttpsErrorCodes));
                    }

                    @Override
                    public void onSuccess(BookingAllocationModel allocationModel) {
                        // A response counts as success only when it is non-null and its status
                        // equals "SUCCESS", ignoring case. Any other status, or a null body, is
                        // reported as a failure that carries the model. The tracked booking is set
                        // before delivery, so later resume or initialize calls can find its id.
                        // Analytics receive the same outcome after the result is handled.
                        if (ObjectsUtils.isNonNull(allocationModel) && "SUCCESS".equalsIgnoreCase(allocationModel.status)) {
                            setTrackBooking(allocationModel.getBooking());
                            deliverCreateResult(OutstationBookingRepository.this, Resource.success(allocationModel));
                            AllocationAnalytics.reportBookingCreate(request, Resource.success(allocationModel));
                        } else {
                            deliverCreateResult(OutstationBookingRepository.this, Resource.failure(allocationModel));
                            AllocationAnalytics.reportBookingCreate(request, Resource.failure(allocationModel));
                        }

                    }
                });
    }

    /**
     * Copies the create response field by field into the AllocationModel that observers of
     * getAllocationModel read; fields not listed keep their defaults. The argument must be
     * non-null.
     */
    private AllocationModel toAllocationModel(BookingAllocationModel bookingAllocationModel) {
        AllocationModel allocationModel = new AllocationModel();
        allocationModel.status = bookingAllocationModel.status;
        allocationModel.getTenant = bookingAllocationModel.tenant;
        allocationModel.header = bookingAllocationModel.getHeader();
        allocationModel.getBookingState = bookingAllocationModel.getBookingState();
        allocationModel.text = bookingAllocationModel.getText();
        allocationModel.getStateId = bookingAllocationModel.getStateId();
        allocationModel.getBooking = bookingAllocationModel.getBooking();
        allocationModel.getDefaultDriverImage = bookingAllocationModel.getDefaultDriverImage();
        allocationModel.getBgLocCfg = bookingAllocationModel.bgLocCfg;
        allocationModel.continueToRetry = bookingAllocationModel.getContinueToRetry();
        allocationModel.getAllocatedEta = bookingAllocationModel.getAllocatedEta();
        allocationModel.getRetryDetails = bookingAllocationModel.getRetryDetails();
        allocationModel.getStockOutDetails = bookingAllocationModel.getStockOutDetails();
        allocationModel.getAuthDetails = bookingAllocationModel.getAuthDetails();
        allocationModel.getBookingId = bookingAllocationModel.bookingId;
        allocationModel.categoryName = bookingAllocationModel.getCategoryName();
        allocationModel.categorySubtext = bookingAllocationModel.getCategorySubtext();
        allocationModel.tncLabel = bookingAllocationModel.getTncLabel();
        allocationModel.isAdvancePaymentEnabled = bookingAllocationModel.isAdvancePaymentEnabled();
        allocationModel.fareDetails = bookingAllocationModel.getFareDetails();
        allocationModel.bookingFailureBlock = bookingAllocationModel.getFailureBlock();
        allocationModel.paymentBreakup = bookingAllocationModel.getPaymentBreakup();
        allocationModel.features = bookingAllocationModel.getFeatures();
        allocationModel.consentsData = bookingAllocationModel.getConsentsData();
        return allocationModel;
    }

    /**
     * Returns the given id when it is non-empty, otherwise the tracked booking's id, otherwise
     * null.
     */
    private String resolveBookingId(String id) {
        if (ObjectsUtils.isNotEmpty(id)) {
            return id;
        }
        if (getTrackBooking() != null) {
            return getTrackBooking().getBookingId();
        }
        return null;
    }

    private void handleCreateResult(Resource<BookingAllocationModel, AllocationFailureResponse> result) {
        // States other than "SUCCESS" and "FAILURE" are ignored. On success the booking id is
        // saved as the active booking and the mapped model is published; a null data body only
        // clears results. On failure, results are cleared first, and an empty
        // AllocationFailureResponse replaces a null error so the failure holder always receives a
        // non-null value.
        if (result == null) return;
        switch (result.state) {
            case "SUCCESS": {
                BookingAllocationModel bookingModel = result.getData();
                if (ObjectsUtils.isNonNull(bookingModel)) {
                    TrackBooking booking = bookingModel.getBooking();
                    if (ObjectsUtils.isNonNull(booking)) {
                        BookingRepository.getInstance().saveActiveBooking(booking.getBookingId());
                    }
                    AllocationModel allocationModel = toAllocationModel(bookingModel);
                    getAllocationModel().setValue(allocationModel);
                }
                clearResults();
            }
            break;
            case "FAILURE": {
                clearResults();
                AllocationFailureResponse failureResponse = result.getError();
                if (failureResponse == null) {
                    failureResponse = new AllocationFailureResponse();
                }
                getAllocationFailure().setValue(failureResponse);
            }
        }
    }

    private void handleCancelResult(Resource<RetryCancelResponse, HttpsErrorCodes> result) {
        if (result == null) return;
        // Success publishes whatever data came back, null included. Failure publishes the response
        // body when there is one. Otherwise it publishes a synthetic RetryCancelResponse with
        // status "FAILURE" and empty strings, so observers can tell the cancel did not go through.
        switch (result.state) {
            case "SUCCESS": {
                RetryCancelResponse cancelResponse = result.getData();
                getCancelResult().setValue(cancelResponse);
                clearResults();
            }
            break;
            case "FAILURE": {
                if (result.getData() != null) {
                    getCancelResult().setValue(result.getData());
                } else {
                    getCancelResult().setValue(new RetryCancelResponse("FAILURE", "", "", ""));
                }
                clearResults();
            }
            break;
        }
    }

    private void handleRetryResult(Resource<RetryModel, HttpsErrorCodes> retryModelHttpsErrorCodesResource) {
        if (retryModelHttpsErrorCodesResource == null) return;
        // Success feeds the allocation result holder and failure feeds the error holder; each then
        // clears results.
        switch (retryModelHttpsErrorCodesResource.state) {
            case "SUCCESS":
                getAllocationResult().setValue(retryModelHttpsErrorCodesResource.getData());
                clearResults();
                break;
            case "FAILURE":
                getErrorResult().setValue(retryModelHttpsErrorCodesResource.getError());
                clearResults();
                break;
        }
    }

    private void retryBooking(final Map<String, String> map) {
        // user_id is added to the caller's map, so the map passed in is changed.
        if (userProfile != null) {
            map.put("user_id", userProfile.getUserId());
        }
        (pendingRequest = outstationService.fetchRetryBooking(map, ""))
                .enqueue("OUTSTATION_RETRY_BOOKING", new ResponseCallback<RetryModel, HttpsErrorCodes>() {
                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                        deliverRetryResult(OutstationBookingRepository.this, Resource.failure(httpsErrorCodes));
                    }

                    @Override
                    public void onSuccess(RetryModel retryModel) {
                        // A null success body is dropped: nothing is delivered, so no holder is
                        // updated for that call.
                        if (retryModel != null)
                            deliverRetryResult(OutstationBookingRepository.this, Resource.success(retryModel));
                    }
                });
    }

    /**
     * Static entry points that the anonymous callbacks use to reach the matching handle method on
     * the given repository.
     */
    static void deliverCreateResult(OutstationBookingRepository allocationRepository, Resource<BookingAllocationModel, AllocationFailureResponse> result) {
        allocationRepository.handleCreateResult(result);
    }

    static void deliverCancelResult(OutstationBookingRepository allocationRepository, Resource<RetryCancelResponse, HttpsErrorCodes> result) {
        allocationRepository.handleCancelResult(result);
    }

    static void deliverRetryResult(OutstationBookingRepository allocationRepository, Resource<RetryModel, HttpsErrorCodes> result) {
        allocationRepository.handleRetryResult(result);
    }
}
