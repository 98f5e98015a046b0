/*
 * Drives a city-ride booking through its allocation steps: creating it, retrying allocation,
 * cancelling it and updating its tip, each as one enqueued request to the BookingService. The
 * inherited lifecycle hooks serve as triggers: saveState creates the booking, resume retries it,
 * initialize cancels it, restoreState sends the tip update and clear cancels the pending retry.
 * Every callback wraps its outcome in a Resource and passes it to a handle*Result method, which
 * publishes it to one of the result holders from the base class. A successful create stores its
 * booking through setTrackBooking, and that booking later supplies the fallback booking id for
 * cancel and retry. analyticsData collects pickup and drop details at create time and the cancel
 * reason at cancel time.
 */
package yoda.rearch.core.rideservice;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackBooking;
import com.lorvinor.customer.model.confirmation.BookingData;

import org.parceler.Parcels;

import java.util.HashMap;
import java.util.Map;

import yoda.payment.RazorpayManager;
import yoda.rearch.allocation.AllocationAnalytics;
import yoda.rearch.allocation.AllocationAnalyticsData;
import yoda.rearch.allocation.AllocationCancelRequest;
import yoda.rearch.category.cityrides.CityRidesApi;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.api.BookingService;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.BookingAllocationModel;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.booking.BookingParamFactory;
import yoda.rearch.models.booking.CreateBookingRequest;
import yoda.utils.ObjectsUtils;

public class BookingAllocationRepository extends BaseAllocationRepository {
    private BookingService rideApi;
    private CityRidesApi cityRidesCategory;
    /**
     * Shared by createBooking and initialize. createBooking fills the category and the pickup and
     * drop coordinates, and initialize adds the reason and duration before reporting the cancel
     * click, so the cancel report carries the details of the last booking created here.
     */
    private AllocationAnalyticsData analyticsData;

    public BookingAllocationRepository(BookingService rideApi) {
        this.rideApi = rideApi;
        // Built from the BookingRepository singleton's service factory rather than passed in like
        // rideApi.
        cityRidesCategory = BookingRepository.getInstance().createService(CityRidesApi.class);
        analyticsData = new AllocationAnalyticsData();
    }

    private void cancelBooking(AllocationCancelRequest cancelRequest) {
        // The user id is set only when a profile is loaded; otherwise the cancel request goes out
        // without one.
        if (userProfile != null) cancelRequest.userId = userProfile.getUserId();
        NetworkRequest<RetryCancelResponse, HttpsErrorCodes> networkRequest = rideApi.cancelBookingRetry(cancelRequest, "");
        networkRequest.enqueue("CANCEL_RETRY_BOOKING_CITY",
                new ResponseCallback<RetryCancelResponse, HttpsErrorCodes>() {
                    @Override
                    public void onSuccess(RetryCancelResponse retryCancelResponse) {
                        // Both outcomes go to handleCancelResult, which also reports the cancel
                        // analytics.
                        handleCancelResult(Resource.success(retryCancelResponse));
                    }

                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                        handleCancelResult(Resource.failure(httpsErrorCodes));
                    }
                });

    }

    private void createBooking(CreateBookingRequest bookingRequest) {
        // Runs before the request is built, so the analytics snapshot matches the booking being
        // created even if the call later fails.
        updateAnalyticsData(bookingRequest);
        NetworkRequest<BookingAllocationModel, AllocationFailureResponse> networkRequest = rideApi.createBooking(bookingRequest, cityId);
        // Reported once per call, before enqueueing, separately from the outcome reported in the
        // callbacks.
        AllocationAnalytics.reportBookingCreateApiCall();
        networkRequest.enqueue("CREATE_BOOKING_CITY", new ResponseCallback<BookingAllocationModel, AllocationFailureResponse>() {
            @Override
            public void onSuccess(BookingAllocationModel allocationModel) {
                // A body counts as a success only if it is non-null and its status equals SUCCESS
                // ignoring case. For example, "success" passes, while "FAILED" or a null body
                // takes the failure path with the body itself as the failure payload.
                if (allocationModel != null && "SUCCESS".equalsIgnoreCase(allocationModel.status)) {
                    // The booking is stored before handleBookingResult runs, so resolveBookingId
                    // and resume can fall back to it for later cancel or retry calls.
                    setTrackBooking(allocationModel.getBooking());
                    handleBookingResult(Resource.success(allocationModel));
                    AllocationAnalytics.reportBookingCreate(bookingRequest, Resource.success(allocationModel));
                } else {
                    handleBookingResult(Resource.failure(allocationModel));
                    AllocationAnalytics.reportBookingCreate(bookingRequest, Resource.failure(allocationModel));
                }
            }

            @Override
            public void onFailure(Throwable throwable, AllocationFailureResponse allocationFailureResponse) {
                // The error body may be null here; handleBookingResult replaces a null error with
                // an empty response before publishing it.
                handleBookingResult(Resource.failure(allocationFailureResponse));
                AllocationAnalytics.reportBookingCreate(bookingRequest, Resource.failure(allocationFailureResponse));
            }
        });
    }

    private void updateAnalyticsData(CreateBookingRequest bookingRequest) {
        analyticsData.categoryId = bookingRequest.categoryId;
        analyticsData.pickupLat = bookingRequest.lat;
        analyticsData.pickupLng = bookingRequest.lng;
        analyticsData.updateDropCoordinates(bookingRequest.waypoints);
    }

    /**
     * Copies the create response field by field into the AllocationModel published to observers,
     * so a value added to BookingAllocationModel reaches observers only if it is also copied here.
     * Some values are read from public fields (status, tenant, bgLocCfg, bookingId) and the rest
     * through getters.
     */
    private AllocationModel toAllocationModel(@NonNull BookingAllocationModel bookingAllocationModel) {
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
        allocationModel.getPipDetails = bookingAllocationModel.getPipDetails();
        allocationModel.blockerSheetKey = bookingAllocationModel.getBlockerSheetKey();
        allocationModel.eligibleForPreTripTip = bookingAllocationModel.getEligibleForPreTripTip();
        allocationModel.blockerSheetData = bookingAllocationModel.getBlockerSheetData();
        allocationModel.crossSellEligible = bookingAllocationModel.getCrossSellEligible();
        allocationModel.stockoutProbEta = bookingAllocationModel.getStockoutProbEta();
        allocationModel.features = bookingAllocationModel.getFeatures();
        allocationModel.consentsData = bookingAllocationModel.getConsentsData();
        allocationModel.bidMqttDetails = bookingAllocationModel.getBidMqttDetails();
        allocationModel.isPrePaymentNeeded = bookingAllocationModel.getPrePaymentNeeded();
        return allocationModel;
    }

    /**
     * Prefers the id passed in and falls back to the booking stored after a successful create. For
     * example, a null or empty input with a tracked booking "B1" gives "B1", and with no tracked
     * booking it gives null.
     */
    private String resolveBookingId(String bookingId) {
        if (ObjectsUtils.isNotEmpty(bookingId))
            return bookingId;
        if (getTrackBooking() != null) {
            return getTrackBooking().getBookingId();
        }
        return null;
    }

    private void handleBookingResult(Resource<BookingAllocationModel, AllocationFailureResponse> bookingResource) {
        if (bookingResource != null) {
            // Only the SUCCESS and FAILURE states are acted on; any other state publishes nothing
            // and skips clearResults.
            switch (bookingResource.state) {
                case "SUCCESS":
                    BookingAllocationModel bookingAllocationModel = bookingResource.getData();
                    if (bookingAllocationModel != null) {
                        TrackBooking trackBooking = bookingAllocationModel.getBooking();
                        if (ObjectsUtils.isNonNull(trackBooking)) {
                            // The booking is saved as the active booking in BookingRepository
                            // before observers receive the allocation model.
                            BookingRepository.getInstance().saveActiveBooking(trackBooking.getBookingId());
                        }

                        AllocationModel allocationModel = toAllocationModel(bookingAllocationModel);
                        getAllocationModel().setValue(allocationModel);
                    }
                    // Called after publishing on each handled outcome, as in the cancel and retry
                    // handlers.
                    clearResults();
                    break;
                case "FAILURE":
                    AllocationFailureResponse failureResponse = bookingResource.getError();
                    // A null error is replaced with an empty response, so the failure holder
                    // always receives a non-null object.
                    failureResponse = failureResponse != null ? failureResponse: new AllocationFailureResponse();
                    getAllocationFailure().setValue(failureResponse);
                    clearResults();
                    break;
            }
        }
    }

    private void handleCancelResult(@Nullable Resource<RetryCancelResponse, HttpsErrorCodes> cancelResource) {
        if (cancelResource != null) {
            // Analytics are reported for every non-null result before its state is checked,
            // including states that neither branch handles.
            reportAllocationAnalytics(cancelResource);
            switch (cancelResource.state) {
                case "SUCCESS":
                    getCancelResult().setValue(cancelResource.getData());
                    clearResults();
                    break;
                case "FAILURE":
                    // A failure publishes to the same holder as a success. When no body came back,
                    // a placeholder with status FAILURE and empty other fields lets observers tell
                    // it apart from a success.
                    if (cancelResource.getData() != null)
                        getCancelResult().setValue(cancelResource.getData());
                    else
                        getCancelResult().setValue(new RetryCancelResponse("FAILURE", "", "", ""));
                    clearResults();
                    break;
            }
        }
    }

    private void handleRetryResult(@Nullable Resource<RetryModel, HttpsErrorCodes> retryResource) {
        if (retryResource != null) {
            switch (retryResource.state) {
                case "SUCCESS":
                    // Null success data never reaches this point from retryBooking, because its
                    // onSuccess drops null bodies without publishing anything.
                    getAllocationResult().setValue(retryResource.getData());
                    clearResults();
                    break;
                case "FAILURE":
                    getErrorResult().setValue(retryResource.getError());
                    clearResults();
                    break;
            }
        }
    }

    /**
     * Unlike the other handlers this one never calls clearResults, and failures go to the
     * secondary error holder rather than the main error holder.
     */
    private void handleUpdateResult(@Nullable Resource<BasicResponse, HttpsErrorCodes> updateResource) {
        if (updateResource != null) {
            switch (updateResource.state) {
                case "SUCCESS":
                    getBasicResponse().setValue(updateResource.getData());
                    break;
                case "FAILURE":
                    getSecondaryError().setValue(updateResource.getError());
                    break;
            }
        }
    }

    private void updateBooking(Map<String, Object> params) {
        NetworkRequest<BasicResponse, HttpsErrorCodes> networkRequest = rideApi.updateBooking(params);
        networkRequest.enqueue("UPDATE_BOOKING",
                new ResponseCallback<BasicResponse, HttpsErrorCodes>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        handleUpdateResult(Resource.success(basicResponse));
                        // Tipping analytics get null on success; on failure they get the error
                        // reason, or "NA" when no error object came back.
                        AllocationAnalytics.reportTippingUpdateResult(null);
                    }

                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                        handleUpdateResult(Resource.failure(httpsErrorCodes));
                        AllocationAnalytics.reportTippingUpdateResult(httpsErrorCodes != null ? httpsErrorCodes.reason : "NA");
                    }
                });
    }


    /**
     * State, status and reason are taken only when the response carries a body; otherwise all
     * three are reported as null, including the state.
     */
    private void reportAllocationAnalytics(@NonNull Resource<RetryCancelResponse, HttpsErrorCodes> mRetryCancelResource) {
        String resState = null, reason = null, status = null;
        RetryCancelResponse data = mRetryCancelResource.getData();
        if (data != null) {
            resState = mRetryCancelResource.state;
            reason = data.getReason();
            status = data.getStatus();
        }
        AllocationAnalytics.reportCancelBookingRetryCompleted(resState, status, reason);
    }

    @Override
    public void restoreState(Bundle savedState) {
        // Missing keys fall back to Bundle defaults (null for strings, 0 for the int, false for
        // the boolean, 0.0 for the double), and those defaults are sent as they are.
        Map<String, Object> params = new HashMap<>();
        params.put("tip_package_id", savedState.getString("tip_package_id"));
        params.put("tip_package_type", savedState.getString("tip_package_type"));
        params.put("tip_amount", savedState.getInt("tip_amount"));
        params.put("custom_tipping", savedState.getBoolean("custom_tipping"));
        params.put("tip_percentage", savedState.getDouble("tip_percentage"));
        params.put("booking_id", savedState.getString("booking_id"));
        // Reported before the update request is enqueued, so a call is logged even if the request
        // later fails.
        AllocationAnalytics.reportTippingUpdateCalled();
        updateBooking(params);
    }

    @Override
    public void initialize(@NonNull Bundle initializeParams) {
        // The bundle's booking_id takes priority and the booking stored after create is the
        // fallback; if neither exists, no cancel request or click analytics are sent.
        String bookingId = resolveBookingId(initializeParams.getString("booking_id"));
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            AllocationCancelRequest cancelRequest = new AllocationCancelRequest();
            cancelRequest.bookingId = bookingId;
            cancelRequest.reason = initializeParams.getString("reason");
            cancelRequest.reasonText = initializeParams.getString("reason_text");
            // Reason and duration overwrite any values left in the shared analytics data by an
            // earlier cancel.
            analyticsData.reason = cancelRequest.reason;
            analyticsData.duration = initializeParams.getString("duration");
            AllocationAnalytics.reportBookingCancelClick(analyticsData);
            cancelBooking(cancelRequest);
        }
    }

    @Override
    public void clear() {
        // Only the retry request is kept in request, so this stops a pending retry but not a
        // create, cancel or tip update call.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void saveState(@NonNull Bundle savedState) {
        // Nothing is created unless the base class holds booking data.
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            // The category id selects the factory's create manager, which builds the base request
            // from the saved Location and the Parcels-unwrapped LocationData; the cast assumes
            // that manager returns a CreateBookingRequest.
            CreateBookingRequest bookingRequest = (CreateBookingRequest) BookingParamFactory.getBookingCreateManager(bookingData.getCategoryId(), bookingData)
                    .getParams(savedState.getParcelable("location"), Parcels.unwrap(savedState.getParcelable("location_data")));
            // Missing map dimensions default to 0 and a missing location type to null.
            bookingRequest.mapHeight = savedState.getInt("map_height");
            bookingRequest.mapWidth = savedState.getInt("map_width");
            bookingRequest.locationType = savedState.getString("location_type");
            bookingRequest.isOlaPayLinked = RazorpayManager.INSTANCE.isPaymentLinked();
            // isNewApp keeps its default when no customer session has been loaded yet.
            CustomerSession customerSession = BookingRepository.getInstance().getDetailsLive().getValue();
            if (customerSession != null) {
                bookingRequest.isNewApp = customerSession.isNewAppEnabled();
            }

            bookingRequest.eligibleForCrossSell = savedState.getBoolean("eligible_for_cross_sell", false);
            createBooking(bookingRequest);
        }
    }

    @Override
    public void requestPricingDefault(Location mapLocation, LocationData mapAddress, Map priceArgs) {
        super.requestPricingDefault(mapLocation, mapAddress, priceArgs);
    }

    @Override
    public void resume(Bundle getPricingParams) {
        // Every value is sent as a string: the three flags become "true" or "false", and a missing
        // key gives "false".
        Map<String, String> pricingParams = new HashMap<>();
        String bookingId = getPricingParams.getString("booking_id");
        boolean checkForCrossSell = getPricingParams.getBoolean("check_for_cross_sell");
        boolean crossSellDataCached = getPricingParams.getBoolean("cross_sell_data_cached");
        pricingParams.put("is_3ds_displayed", String.valueOf(getPricingParams.getBoolean("is_3ds_displayed")));
        pricingParams.put("check_for_cross_sell", String.valueOf(checkForCrossSell));
        pricingParams.put("cross_sell_data_cached", String.valueOf(crossSellDataCached));
        String tenant = getPricingParams.getString("tenant");
        // With an explicit booking id, the tenant comes from the bundle, or is "citytaxi" when the
        // bundle has none.
        if (ObjectsUtils.isNotEmpty(bookingId)) {
            pricingParams.put("booking_id", bookingId);
            pricingParams.put("tenant", tenant != null ? tenant : "citytaxi");
            retryBooking(pricingParams);

        } else {
            // Without a bundle id the retry falls back to the booking stored after create; if
            // there is none, no retry is sent.
            if (getTrackBooking() != null) {
                bookingId = getTrackBooking().getBookingId();
                // The else belongs to the inner if: an empty tenant is taken from the current
                // allocation model, or set to "citytaxi" only when there is no model. For example,
                // tenant "" with a model tenant "kp" sends "kp", and a model whose tenant is null
                // still ends as "citytaxi" through the null check below.
                if (TextUtils.isEmpty(tenant))
                    if (ObjectsUtils.isNonNull(getAllocationModel().getValue()))
                        tenant = getAllocationModel().getValue().getTenant;
                    else
                        tenant = "citytaxi";

                pricingParams.put("booking_id", bookingId);
                pricingParams.put("tenant", tenant != null ? tenant : "citytaxi");
                retryBooking(pricingParams);
            }
        }
    }

    /**
     * Adds the user id when a profile exists and keeps the request in the inherited request field
     * so clear() can cancel it; each new retry replaces the stored request.
     */
    private void retryBooking(Map<String, String> pricingParams) {
        if (userProfile != null) {
            pricingParams.put("user_id", userProfile.getUserId());
        }

        request = rideApi.retryBooking(pricingParams, "");
        request.enqueue("RETRY_BOOKING_CITY", new ResponseCallback<RetryModel, HttpsErrorCodes>() {
            @Override
            public void onSuccess(RetryModel data) {
                // A successful call with a null body publishes nothing.
                if (data != null) {
                    handleRetryResult(Resource.success(data));
                }
            }

            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                handleRetryResult(Resource.failure(httpsErrorCodes));
            }

        });
    }


}
