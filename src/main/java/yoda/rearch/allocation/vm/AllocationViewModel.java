/*
 * Backs the ride allocation screen by relaying results from an allocation repository and a bidding
 * repository into LiveData fields that the UI observes, and by turning user actions into Bundles
 * or parameter maps sent back to those repositories. The constructor picks the allocation
 * repository by the category in its arguments and builds a mediator that merges the cancel-retry
 * result with the retry-cancel pricing event into a three-state eligibility flag. It then calls
 * subscribeSources, which attaches the private on* handlers with this object as lifecycle owner.
 * Pricing requests carry an EventTarget, and dispatchPricing uses it to choose which event stream
 * receives the result. Fare, tip, cart and category edits write straight into the repository's
 * BookingData and do nothing when that is absent.
 */
package yoda.rearch.allocation.vm;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkDetail;
import com.lorvinor.customer.payments.ui.cards.PaymentSdkIntripDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

import yoda.payment.model.PaymentData;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.rideservice.BaseAllocationRepository;
import yoda.rearch.core.rideservice.BiddingRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.trackride.TrackRepository;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.allocation.AllocationModel;
import yoda.rearch.models.allocation.AuthDetails;
import yoda.rearch.models.allocation.CancelMessage;
import yoda.rearch.models.allocation.CategoryCrossSellBlockerData;
import yoda.rearch.models.allocation.ExtendedRadiusCab;
import yoda.rearch.models.allocation.LocationDetails;
import yoda.rearch.models.allocation.RetryCancelResponse;
import yoda.rearch.models.allocation.RetryModel;
import yoda.rearch.models.allocation.RetryPreCancelResponse;
import yoda.rearch.models.bidding.BidActionRequest;
import yoda.rearch.models.bidding.DriverBids;
import yoda.rearch.models.bidding.BiddingActionResponse;
import yoda.rearch.models.bidding.DriverBidList;
import yoda.rearch.models.pricing.AddOnData;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.booking.model.RetryElements;
import yoda.rearch.models.pricing.PeakPricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.track.TrackResponseModel;
import yoda.rearch.paymentsdkhelper.PaymentInstrumentUtils;
import yoda.utils.ObjectsUtils;

public class AllocationViewModel extends OlaViewModel {

    /**
     * Supplies the device location and the preferred payment modes that every pricing request
     * reads at call time.
     */
    private final RideServiceViewModel rideService;
    private Bundle arguments;
    /**
     * Chosen once in the constructor from the category id in the arguments, so every call on this
     * object goes to that category's repository.
     */
    public BaseAllocationRepository allocationRepository;
    public DriverBidList bidModel;
    /**
     * Within this class it is written only by dispatchPricing, for a STOCK_OUT result whose state
     * is SUCCESS.
     */
    public MutableLiveData<PricingResponseData> pricingData = new MutableLiveData<>();
    private CategoryCrossSellBlockerData crossCellBlocker = null;
    /**
     * First non-null value wins; see setRideState.
     */
    private LocationDetails rideState = null;
    private String bookingType;
    private ArrayList<String> bookAnyCategories;
    private MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> pricingResource;
    private MutableLiveData<DriverBids> allocationModel;
    private MutableLiveData<Boolean> bidsError;
    /**
     * Set only through setBookingInfo. proceedBooking and cancelBooking read this field directly,
     * while other requests go through getBookingId, which falls back to the track booking.
     */
    private String bookingId;
    /** The booking given through setBookingInfo, by its numeric id. */
    public final BookingInfo bookingInfo = new BookingInfo();
    private MutableLiveData<AllocationModel> allocationModelData;
    private MutableLiveData<HttpsErrorCodes> errorCodes;
    private MutableLiveData<Event<String>> messageEvent;
    private MutableLiveData<Event<HttpsErrorCodes>> errorEvent;
    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> stockOutEvent;
    private MutableLiveData<RetryCancelResponse> cancellationDetail;
    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> preTippingEvent;
    private MutableLiveData<RetryModel> allocationResponse;
    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> retryCancelEvent;
    private MutableLiveData<Event<RetryPreCancelResponse>> crossSellBlockerEvent;
    private MutableLiveData<Event<Boolean>> blockerEvent;
    private MutableLiveData<BasicResponse> basicResponse;
    private MutableLiveData<AllocationFailureResponse> failureResponse;
    private MutableLiveData<TrackResponseModel> trackResponse;
    private MutableLiveData<Event<BiddingActionResponse>> bidEvent;
    private TrackResponseModel.ReAllotmentInfo trackInfo;
    private String categoryType = null;
    private TrackRepository trackRepository;
    private AuthDetails authDetails;
    /**
     * Becomes true once an allocation result carries a category cross-sell blocker. resetState
     * clears it, and proceedBooking forwards it to the repository.
     */
    private boolean crossSellDataCached = false;
    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> offlineAutoEvent;
    /**
     * Tip package id and type are copied from the latest allocation result that has driver
     * tipping, and are sent by sendCustomTip and sendTipPercent. They stay null until such a
     * result arrives.
     */
    private String tipPackageId;
    private String tipPackageType;
    /**
     * Holds true when the cancel-retry result and the retry-cancel pricing event are both SUCCESS,
     * false when both exist but either is not, and null when either is missing.
     */
    private final MediatorLiveData<Boolean> eligibilityMediator;
    private BiddingRepository biddingRepository;

    /**
     * Hands the wrapped resource to dispatchPricing under the tag the request was made with. A
     * null event is skipped.
     */
    private void onEstimateRetryResult(@NonNull EventTarget tag, Event<Resource<PricingResponseData, HttpsErrorCodes>> event) {
        if (event == null) return;
        dispatchPricing(event.peekContent(), tag);
    }

    private void onEstimateResult(@NonNull EventTarget tag, Event<Resource<PricingResponseData, HttpsErrorCodes>> event) {
        if (event == null) return;
        dispatchPricing(event.peekContent(), tag);
    }

    private void onPreTippingResult(Event<Resource<PricingResponseData, HttpsErrorCodes>> event) {
        if (event == null) return;
        dispatchPricing(event.peekContent(),EventTarget.PRE_TIPPING);
    }

    /**
     * The argument is ignored; both sources are read again from their current values so that the
     * flag reflects whichever one changed last.
     */
    private void onBlockerChanged(Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>> result) {
        updateEligibility(allocationRepository.getCancelRetryResult(),getRetryCancelEvent());
    }

    private void onPricingChanged(Event<Resource<PricingResponseData, HttpsErrorCodes>> result) {
        updateEligibility(allocationRepository.getCancelRetryResult(),getRetryCancelEvent());
    }

    // Observed only so that the mediator keeps its sources active.
    private static void onEligibilityChanged(Boolean eligible) {

    }

    private boolean isCrossSellDataCachedFlag() {
        return crossSellDataCached;
    }

    /**
     * Order matters here: biddingRepository and the non-lazy LiveData fields are created before
     * subscribeSources, because a repository that already holds a value may call a handler that
     * writes into them. Likewise, the mediator must exist before its sources are added.
     */
    public AllocationViewModel(TrackRepository trackRepository,
                               RideServiceViewModel rootService, Bundle args) {
        String categoryId;
        // Without arguments the repository is looked up with an empty category id and categoryType
        // stays null.
        if (ObjectsUtils.isNonNull(args)) {
            categoryId = args.getString("category_type");
            this.categoryType = categoryId;
        } else {
            categoryId = "";
        }
        this.allocationRepository = rootService.getAllocationRepository(categoryId);
        this.trackRepository = trackRepository;
        this.rideService = rootService;
        arguments = args;
        biddingRepository = new BiddingRepository();
        allocationModelData = new MutableLiveData<>();
        errorCodes = new MutableLiveData<>();
        cancellationDetail = new MutableLiveData<>();
        allocationResponse = new MutableLiveData<>();
        trackResponse = new MutableLiveData<>();
        basicResponse = new MutableLiveData<>();
        failureResponse = new MutableLiveData<>();
        eligibilityMediator = new MediatorLiveData<>();
        // The mediator is observed with this object as owner; addSource only keeps a source
        // feeding the mediator while the mediator itself has an active observer.
        eligibilityMediator.observe(this, AllocationViewModel::onEligibilityChanged);
        eligibilityMediator.addSource(allocationRepository.getCancelRetryResult(), this::onBlockerChanged);
        eligibilityMediator.addSource(getRetryCancelEvent(), this::onPricingChanged);
        subscribeSources();
    }

    private void postBasicResponse(BasicResponse response) {
        if (response != null) {
            basicResponse.setValue(response);
        }
    }

    private void postCancelResult(String message) {
        getMessageEvent().setValue(new Event<>(message));
    }

    /**
     * Clears the repository's results before posting, and replaces a null error with a fresh
     * HttpsErrorCodes so that errorCodes observers never receive null.
     */
    private void handleError(HttpsErrorCodes errorResponse) {
        allocationRepository.clearResults();
        if (errorResponse == null) {
            errorResponse = new HttpsErrorCodes();
        }
        errorCodes.setValue(errorResponse);
    }

    /**
     * The raw Resource is switched on its state string. A SUCCESS result is cast to
     * TrackResponseModel and a FAILURE error is cast to HttpsErrorCodes, while LOADING posts
     * nothing.
     */
    private void handleTrackResponse(Resource resource) {
        switch (resource.state) {
            case "SUCCESS":
                TrackResponseModel trackResponseModel = (TrackResponseModel) resource.getData();
                trackResponse.setValue(trackResponseModel);
                break;
            case "FAILURE":
                handleError((HttpsErrorCodes) resource.getError());
                break;
            case "LOADING":
                break;
        }

    }

    /**
     * A non-null failure clears the repository's results first and then reaches failureResponse
     * observers; a null is ignored.
     */
    private void onAllocationFailure(AllocationFailureResponse response) {
        if (response != null) {
            allocationRepository.clearResults();
            failureResponse.setValue(response);
        }
    }

    private void onAllocationModel(AllocationModel allocationModel) {
        if (allocationModel != null) {
            this.getAllocationModel().setValue(allocationModel);
        }
    }

    private void onErrorCodes(HttpsErrorCodes errorResponse) {
        if (errorResponse != null) {
            handleError(errorResponse);
        }
    }

    /**
     * Besides republishing the result, it caches the tip package for later tip requests and flags
     * cross-sell data as cached when a blocker is present. Neither cache is cleared when a later
     * result lacks these parts.
     */
    private void onAllocationResponse(RetryModel allocationResponse) {
        if (allocationResponse != null) {
            this.getAllocationResponse().setValue(allocationResponse);
            if(allocationResponse.getDriverTipping()!=null){
                tipPackageId = allocationResponse.getDriverTipping().getTipPackageId();
                tipPackageType = allocationResponse.getDriverTipping().getTipPackageType();
            }
            if (allocationResponse.getCategoryCrossSellBlocker() != null) {
                crossSellDataCached = true;
            }
        }
    }

    /**
     * A null resource or a FAILURE both set bidsError to true. A SUCCESS posts the bids and leaves
     * bidsError as it was.
     */
    private void onDriverBids(Resource<DriverBids, HttpsErrorCodes> driverBids) {
        if (driverBids != null) {
            switch (driverBids.state) {
                case "SUCCESS":
                    getDriverBids().setValue(driverBids.getData());
                    break;
                case "FAILURE":
                    getBidsError().setValue(true);
                    break;
                case "LOADING":
                    break;
            }
        } else getBidsError().setValue(true);

    }

    /**
     * A SUCCESS is wrapped as a bid event and a FAILURE as an error event. A null resource sets
     * errorEvent to null itself rather than to an Event.
     */
    private void onBidResult(Resource<BiddingActionResponse, HttpsErrorCodes> bidEvent) {
        if (bidEvent != null) {
            switch (bidEvent.state) {
                case "SUCCESS":
                    getBidEvent().setValue(new Event<>(bidEvent.getData()));
                    break;
                case "FAILURE":
                    getErrorEvent().setValue(new Event<>(bidEvent.getError()));
                    break;
                case "LOADING":
                    break;
            }
        } else getErrorEvent().setValue(null);
    }

    private void onPricingResource(Resource<PricingResponseData, HttpsErrorCodes> resource) {
        if (resource != null) {
            getPricingResource().setValue(resource);
        }
    }

    /**
     * Worked case: a cancel-retry SUCCESS combined with a pricing FAILURE gives false, both
     * SUCCESS gives true, and a retry-cancel event not yet posted gives null.
     */
    private void updateEligibility(MutableLiveData<Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>>>
                                           cancelRetryResult, MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>>
                                           retryCancelEvent) {
        if(cancelRetryResult.getValue() != null && cancelRetryResult.getValue().peekContent() != null
                && retryCancelEvent.getValue() != null && retryCancelEvent.getValue().peekContent() != null) {
            if(cancelRetryResult.getValue().peekContent().state.equals("SUCCESS") && retryCancelEvent.getValue().peekContent().state.equals("SUCCESS")) {
                eligibilityMediator.setValue(true);
            } else {
                eligibilityMediator.setValue(false);
            }
        } else eligibilityMediator.setValue(null);

    }

    private void onCancellationDetail(RetryCancelResponse retryCancelResponse) {
        if (retryCancelResponse != null) {
            cancellationDetail.setValue(retryCancelResponse);
        }
    }

    /**
     * When the event is null or getContentIfNotHandled yields null, a blocker event of true is
     * posted and the content is not inspected further.
     */
    private void onCrossSellBlocker(Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>> event) {
        if(event == null || event.getContentIfNotHandled() == null) {
            getBlockerEvent().setValue(new Event<>(true));
            return;
        }
        // The content is read again with peekContent after getContentIfNotHandled has returned it
        // above.
        Resource data = event.peekContent();
        if(data != null) {
            switch (data.state) {
                case "SUCCESS":
                    getCrossSellBlockerEvent().setValue(new Event<>((RetryPreCancelResponse) data.getData()));
                    break;
                case "FAILURE":
                    getBlockerEvent().setValue(new Event<>(true));
                    break;
                case "LOADING":
                    break;
            }
        } else {
            getBlockerEvent().setValue(new Event<>(true));
        }
    }

    /**
     * SAS_BID_DETAIL has no branch, so a result carrying that tag reaches no stream. A null
     * resource is dropped for every tag.
     */
    private void dispatchPricing(Resource<PricingResponseData, HttpsErrorCodes> resource,EventTarget tag) {
        if (resource == null) return;

        switch (tag) {
            case RETRY_CANCEL:
                getRetryCancelEvent().setValue(new Event<>(resource));
                break;
            case STOCK_OUT:
                getStockOutEvent().setValue(new Event<>(resource));
                // The state is compared ignoring case here, while the other state checks in this
                // class use exact matches.
                if("SUCCESS".equalsIgnoreCase(resource.state))
                    pricingData.setValue(resource.getData());
                break;
            case PRE_TIPPING:
                getPreTippingEvent().setValue(new Event<>(resource));
                break;
            case OFFLINE_AUTO:
                getOfflineAutoEvent().setValue(new Event<>(resource));
                break;
        }
    }

    public LiveData<Boolean> getEligibility() {
        return eligibilityMediator;
    }

    @NonNull
    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> getRetryCancelEvent() {
        if (retryCancelEvent == null) {
            retryCancelEvent = new MutableLiveData<>();
        }
        return retryCancelEvent;
    }

    @NonNull
    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> getPreTippingEvent() {
        if (preTippingEvent == null) {
            preTippingEvent = new MutableLiveData<>();
        }
        return preTippingEvent;
    }

    @NonNull
    public MutableLiveData<RetryModel> getAllocationResponse() {
        return allocationResponse;
    }

    /**
     * Uses the repository's default pricing path with no EventTarget, so the result arrives
     * through getPricingResult and onPricingResource rather than through dispatchPricing.
     */
    public void refreshPricing(LocationData location) {
        allocationRepository.requestPricingDefault(getLocation(),location,rideService.getPreferredPaymentModesLive().getValue());
    }

    /**
     * Packs the booking id, 3DS flag, tenant, cross-sell eligibility and cached flag into a Bundle
     * for repository.resume. The tenant and eligibility come from the latest AllocationModel, so
     * calling this before one arrives sends the fallback tenant and false.
     */
    public void proceedBooking(boolean allow3ds) {
        Bundle outState = new Bundle();
        outState.putString("booking_id", bookingId);
        outState.putBoolean("is_3ds_displayed", allow3ds);
        outState.putString("tenant", getTenantName());
        outState.putBoolean("check_for_cross_sell", isCrossSellEligible());
        outState.putBoolean("cross_sell_data_cached", isCrossSellDataCachedFlag());
        allocationRepository.resume(outState);
    }

    /**
     * Sends a pre-cancel retry request with the booking id and a fixed reason text. Its result
     * comes back through the repository's cancel-retry source, which feeds both onCrossSellBlocker
     * and the eligibility mediator.
     */
    public void reportSlowAllocation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_id", getBookingId());
        params.put("reason", "allocation taking too long");
        allocationRepository.preCancelRetryBooking(params);
    }

    /**
     * Sends only the booking id and asks the bidding repository for driver bids. The result
     * arrives through onDriverBids.
     */
    public void cancelBid() {
        if (biddingRepository != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("booking_id", getBookingId());
            biddingRepository.fetchDriverBids(params);
        }
    }

    /**
     * With crossSellDataCached false, proceedBooking reports cross-sell data as not cached until a
     * later allocation result carries a blocker again.
     */
    public void resetState() {
        setCrossCellBlocker(null);
        crossSellDataCached = false;
        setRideState(null);
    }

    @Nullable
    public LocationData getPickupLocation() {
        return allocationRepository.getBookingData() != null ? allocationRepository.getBookingData().getPickupLocation() : null;
    }

    @Nullable
    public ExtendedRadiusCab getExtendedRadiusInfo() {
        if (ObjectsUtils.isNonNull(getAllocationResponse().getValue())) {
            return getAllocationResponse().getValue().getExtendedRadiusCabInfo();
        }
        return null;
    }

    /**
     * Reads the repository's current cancel-retry value without consuming it; null when there is
     * no event, no resource or no data.
     */
    @Nullable
    public CategoryCrossSellBlockerData getCrossCellBlockerData() {
        Event<Resource<RetryPreCancelResponse, HttpsErrorCodes>> crossSellData = allocationRepository.getCancelRetryResult().getValue();
        if (crossSellData != null && crossSellData.peekContent() != null) {
            RetryPreCancelResponse data = crossSellData.peekContent().getData();
            if (data != null) {
                return data.getCrossCellBlockerData();
            }
        }
        return null;
    }

    /**
     * Walks pricing, then the category map entry for categoryId, then its add-on data, and returns
     * null at the first missing step. For example, a map without the requested key gives null even
     * when other categories have carts.
     */
    public String getCartId(PricingResponseData priceModel, @NonNull String categoryId) {
        String cartId = null;
        if (ObjectsUtils.isNonNull(priceModel)) {
            HashMap<String, CategoryMap> categoryMap = priceModel.getCategoryMap();
            if (ObjectsUtils.isNotEmptyMap(categoryMap)) {
                CategoryMap selectedCategory = categoryMap.get(categoryId);
                if (ObjectsUtils.isNonNull(selectedCategory)) {
                    AddOnData addOnData = selectedCategory.getAddOnData();
                    if (ObjectsUtils.isNonNull(addOnData)) {
                        cartId = addOnData.getCartId();
                    }
                }
            }
        }
        return cartId;
    }

    /**
     * After removing this object's observers, each source is set to null so that no earlier value
     * is left in it; onPricingResource ignores null, so clearing posts nothing onward.
     */
    public void unsubscribeCancel() {
        allocationRepository.getPricingResult().removeObservers(this);
        allocationRepository.getPricingResult().setValue(null);
        allocationRepository.getPreCancelResult().removeObservers(this);
        allocationRepository.getPreCancelResult().setValue(null);
    }

    /**
     * Returns data from the latest retry-cancel event whatever its state, so a FAILURE resource
     * can yield null data here.
     */
    public PricingResponseData getRecentPricing() {
        Event<Resource<PricingResponseData, HttpsErrorCodes>> retrycancelEvent = getRetryCancelEvent().getValue();
        if (retrycancelEvent != null && retrycancelEvent.peekContent() != null) {
            return retrycancelEvent.peekContent().getData();
        }
        return null;
    }

    public boolean isCrossSellEligible() {
        AllocationModel data = allocationModelData.getValue();
        if (data != null) {
            return data.crossSellEligible;
        }
        return false;
    }

    /**
     * Clears the booking's fare fields first. Only five repository sources lose their observers:
     * the pricing, cancel-retry and basic-response sources and all bidding sources stay observed.
     */
    public void unsubscribeSources() {
        clearFareData();
        allocationRepository.getAllocationModel().removeObservers(this);
        allocationRepository.getAllocationFailure().removeObservers(this);
        allocationRepository.getAllocationResult().removeObservers(this);
        allocationRepository.getErrorResult().removeObservers(this);
        allocationRepository.getCancelResult().removeObservers(this);
    }

    public String getTenantName() {
        // getTenant is read as a field of the latest AllocationModel; before one arrives a fixed
        // fallback tenant string is returned.
        return allocationModelData.getValue() != null ? allocationModelData.getValue().getTenant : "citytaxi";
    }

    public MutableLiveData<AllocationModel> getAllocationModel() {
        return allocationModelData;
    }

    public MutableLiveData<HttpsErrorCodes> getErrorCodes() {
        return errorCodes;
    }

    public MutableLiveData<RetryCancelResponse> getCancellationDetail() {
        return cancellationDetail;
    }

    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> getStockOutEvent() {
        if (stockOutEvent == null) {
            stockOutEvent = new MutableLiveData<>();
        }
        return stockOutEvent;
    }

    public MutableLiveData<Event<String>> getMessageEvent() {
        if (messageEvent == null) {
            messageEvent = new MutableLiveData<>();
        }
        return messageEvent;
    }

    public MutableLiveData<Event<HttpsErrorCodes>> getErrorEvent() {
        if (errorEvent == null) {
            errorEvent = new MutableLiveData<>();
        }
        return errorEvent;
    }

    public Location getLocation() {
        return rideService.getDeviceLocation().getValue();
    }

    /**
     * Calling this again without a matching unsubscribe adds a second observer on the same source,
     * and the handler would then run once for each observer.
     */
    public void subscribeSources() {
        allocationRepository.getPricingResult().observe(this, this::onPricingResource);
        allocationRepository.getAllocationModel().observe(this, this::onAllocationModel);
        allocationRepository.getAllocationFailure().observe(this, this::onAllocationFailure);
        allocationRepository.getAllocationResult().observe(this, this::onAllocationResponse);
        allocationRepository.getErrorResult().observe(this, this::onErrorCodes);
        allocationRepository.getCancelResult().observe(this, this::onCancellationDetail);
        allocationRepository.getCancelRetryResult().observe(this, this::onCrossSellBlocker);
        allocationRepository.getBasicResponse().observe(this, this::postBasicResponse);
        biddingRepository.getDriverBidsResult().observe(this, this::onDriverBids);
        biddingRepository.getBidActionResult().observe(this, this::onBidResult);
        biddingRepository.getLastAction().observe(this, this::postCancelResult);
    }

    /**
     * Each call returns a fresh LiveData from the repository and observes it with this owner; the
     * tag is captured so the result is routed back through dispatchPricing.
     */
    public void fetchEstimate(LocationData pick, EventTarget tag) {
        allocationRepository.fetchPricing(getLocation(), pick, rideService.getPreferredPaymentModesLive().getValue(), tag).observe(this, result -> onEstimateResult(tag, result));
    }

    public void fetchEstimateRetry(LocationData pick, EventTarget tag) {
        allocationRepository.fetchPricing(getLocation(), pick, rideService.getPreferredPaymentModesLive().getValue(), tag).observe(this, result -> onEstimateRetryResult(tag, result));
    }

    /**
     * The request passes null where fetchEstimate passes no extra argument, and always tags the
     * result PRE_TIPPING, so it lands on preTippingEvent.
     */
    public void requestPreTipping(@NonNull LocationData pick,@Nullable String tipPackageId, @Nullable String tipPackageType, double tipPercentage) {

        allocationRepository
                .fetchPricingWithTip(getLocation(), pick, rideService.getPreferredPaymentModesLive().getValue(), null, tipPackageId, tipPackageType, tipPercentage, EventTarget.PRE_TIPPING)
                .observe(this, this::onPreTippingResult);
    }

    @NonNull
    public MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> getPricingResource() {
        if (pricingResource == null) {
            pricingResource = new MutableLiveData<>();
        }
        return pricingResource;
    }


    /**
     * A null fareText is stored as an empty string, and a null peakPricing clears all three
     * surcharge fields instead of leaving older values in place.
     */
    public void updateFareSurcharge(String fareId, String fareText, PeakPricing peakPricing) {

        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateFareText(fareText == null ? "" : fareText);
            bookingData.updateFareId(fareId);
            if (peakPricing != null) {
                bookingData.updateApplicableSurchargeAmount(peakPricing.getApplicableValue());
                bookingData.updateSurchargeValue(peakPricing.getOriginalValue());
                bookingData.updateSurchargeType(peakPricing.getType());
            } else {
                bookingData.updateApplicableSurchargeAmount(null);
                bookingData.updateSurchargeValue(null);
                bookingData.updateSurchargeType(null);
            }
        }
    }

    /**
     * Only the duration is always copied; header, subheader and both CTAs replace the caller's
     * values only when the picked message has non-empty text. Nothing changes when there is no
     * cancellation model, the list is empty, or no message matches.
     */
    public void applyCancelMessage(CancelMessage cancelMessage, long activeTime) {

        List<CancelMessage> messageList = null;
        RetryModel allocationResponse = getAllocationResponse().getValue();
        if (ObjectsUtils.isNonNull(allocationResponse) && ObjectsUtils.isNonNull(allocationResponse.getCancellationModel())) {
            messageList = allocationResponse.getCancellationModel().getCancelMessages();
        }

        if (!ObjectsUtils.isNotEmptyList(messageList)) return;

        CancelMessage textItem = pickCancelMessage(messageList, activeTime);

        if (!ObjectsUtils.isNonNull(textItem)) return;

        cancelMessage.setDuration(textItem.getDuration());
        if (ObjectsUtils.isNotEmpty(textItem.getHeader())) {
            cancelMessage.setHeader(textItem.getHeader());
        }

        if (ObjectsUtils.isNotEmpty(textItem.getSubHeader()))
            cancelMessage.setSubHeader(textItem.getSubHeader());

        if (ObjectsUtils.isNotEmpty(textItem.getPositiveCta())) {
            cancelMessage.setPositiveCta(textItem.getPositiveCta());
        }

        if (ObjectsUtils.isNotEmpty(textItem.getNegativeCta())) {
            cancelMessage.setNegativeCta(textItem.getNegativeCta());
        }
    }

    /**
     * Sorts the allocation result's own list in place and overwrites the chosen message's duration
     * with the elapsed seconds, so the stored list is changed. Example: durations 30, 60 and empty
     * with 45 s elapsed gives the 60 message with duration "45"; with 90 s elapsed, the
     * empty-duration last message is returned with "90".
     */
    private CancelMessage pickCancelMessage(List<CancelMessage> messageList, long activeTime) {

        long currentTime = System.currentTimeMillis();
        long timeElapsed = (currentTime - activeTime) / 1000;

        Collections.sort(messageList, AllocationViewModel::compareCancelDuration);

        for (int i = 0; i < messageList.size(); i++) {
            long textDuration;
            if (ObjectsUtils.isNonNull(messageList.get(i))
                    && ObjectsUtils.isNotEmpty(messageList.get(i).getDuration())) {
                // A duration that is not a whole number makes Integer.parseInt throw
                // NumberFormatException out of this method.
                textDuration = Integer.parseInt(messageList.get(i).getDuration());
                if (timeElapsed < textDuration) {
                    messageList.get(i).setDuration(String.valueOf(timeElapsed));
                    return messageList.get(i);
                }
            }
        }

        // Reached when elapsed time meets or passes every numeric duration; a last message that
        // has a duration yields null.
        int messageIndex = messageList.size() - 1;
        if (ObjectsUtils.isNonNull(messageList.get(messageIndex)) && ObjectsUtils.isEmpty(messageList.get(messageIndex).getDuration())) {
            messageList.get(messageIndex).setDuration(String.valueOf(timeElapsed));
            return messageList.get(messageIndex);
        }
        return null;
    }

    /**
     * Numeric durations sort ascending. When either side is empty, the result is 1 if the first is
     * empty and -1 otherwise, which pushes empty durations toward the end.
     */
    private static int compareCancelDuration(CancelMessage cancelMessage, CancelMessage cancelMessage1) {
        if (ObjectsUtils.isNotEmpty(cancelMessage.getDuration()) && ObjectsUtils.isNotEmpty(cancelMessage1.getDuration())) {
            return Integer.valueOf(cancelMessage.getDuration()).compareTo(Integer.valueOf(cancelMessage1.getDuration()));
        }
        if (ObjectsUtils.isEmpty(cancelMessage.getDuration()))
            return 1;
        else {
            return -1;
        }
    }

    public void updateFare(String fareId, String fareText) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateFareText(fareText == null ? "" : fareText);
            bookingData.updateFareId(fareId);
        }
    }

    /**
     * Sends the cached tip package with a custom-tipping flag through restoreState. If no
     * allocation result has carried driver tipping yet, the package id and type are sent as null.
     */
    public void sendCustomTip(int tipAmount) {
        Bundle sendData = new Bundle();
        sendData.putString("tip_package_id",tipPackageId);
        sendData.putString("tip_package_type",tipPackageType);
        sendData.putInt("tip_amount", tipAmount);
        sendData.putBoolean("custom_tipping", true);
        sendData.putString("booking_id", getBookingId());
        allocationRepository.restoreState((sendData));
    }

    /**
     * Like sendCustomTip, but carries the percentage in place of the custom-tipping flag.
     */
    public void sendTipPercent(int tipAmount, double tipPercent) {
        Bundle sendData = new Bundle();
        sendData.putString("tip_package_id",tipPackageId);
        sendData.putString("tip_package_type",tipPackageType);
        sendData.putInt("tip_amount", tipAmount);
        sendData.putDouble("tip_percentage", tipPercent);
        sendData.putString("booking_id", getBookingId());
        allocationRepository.restoreState((sendData));
    }

    /**
     * Passes the cancellation reason id, its text and the duration to repository.initialize; the
     * booking id is the field value and may be null.
     */
    public void cancelBooking(@Nullable String id, String text, String duration) {
        Bundle cancelBundle = new Bundle();
        cancelBundle.putString("booking_id", bookingId);
        cancelBundle.putString("reason", id);
        cancelBundle.putString("reason_text", text);
        cancelBundle.putString("duration", duration);

        allocationRepository.initialize(cancelBundle);
    }

    public void resetAllocation() {
        allocationRepository.resetAllocation();
    }

    /**
     * Stops the retry call in flight; the screen schedules the next one.
     */
    public void stopAllocation() {
        allocationRepository.clear();
    }

    public void setBidAutoAllocate(Boolean allocate) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateBidAutoAllocate(allocate);
        }
    }

    /**
     * Resets the fare text to an empty string and the fare id and surcharge fields to null, in the
     * same shape updateFareSurcharge uses for a missing peakPricing.
     */
    public void clearFareData() {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateFareText("");
            bookingData.updateFareId(null);
            bookingData.updateSurchargeValue(null);
            bookingData.updateSurchargeType(null);
            bookingData.updateApplicableSurchargeAmount(null);
        }
    }

    public @Nullable
    BookingData getBookingData() {
        return allocationRepository.getBookingData();
    }

    /**
     * Keeps the first non-null state; later calls are ignored while a value is held.
     */
    public void setRideState(LocationDetails locationState) {
        if(rideState == null) {
            this.rideState = locationState;
        }

    }

    /**
     * Example: with no setBookingInfo call but a track booking in the repository, the track
     * booking's id is returned.
     */
    public String getBookingId() {
        if (bookingId != null) return bookingId;
        if (allocationRepository.getTrackBooking() != null)
            return allocationRepository.getTrackBooking().getBookingId();
        return null;
    }

    public String getCancellationImage() {
        RetryModel allocationResponse = getAllocationResponse().getValue();
        if (ObjectsUtils.isNonNull(allocationResponse) && ObjectsUtils.isNonNull(allocationResponse.getCancellationModel())) {
            return allocationResponse.getCancellationModel().getImage();
        }
        return null;
    }

    /**
     * Writes into the constructor's arguments Bundle when there is one rather than into a copy, so
     * the location keys remain on that Bundle afterwards.
     */
    public void saveLocation(@NonNull LocationData locationData) {
        Bundle outState = arguments == null ? new Bundle() : arguments;
        outState.putString("location_type", locationData.getLocationType());
        outState.putParcelable("location_data", Parcels.wrap(locationData));
        outState.putParcelable("location", rideService.getDeviceLocation().getValue());
        allocationRepository.saveState(outState);
    }

    /**
     * The track repository gets this object's booking id and tenant, but fetchTrack itself is
     * given the id currently held by the shared BookingRepository, with an empty parameter map.
     */
    public void startTracking() {
        trackRepository.setBookingId(getBookingId());
        trackRepository.setTenant(getTenantName());
        trackRepository.fetchTrack(new HashMap<>(), BookingRepository.getInstance().getBookingIdLive().getValue())
                .observe(this, this::handleTrackResponse);
    }

    public void updateTipPackage(String id, String type) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateTipPackageId(id);
            bookingData.updateTipPackageType(type);
        }
    }

    public void updateCartId(@Nullable String cartId) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateCartId(cartId);
        }
    }

    public void updateBidId(@Nullable String bidId) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateBidId(bidId);
        }
    }

    /**
     * Records the current booking id as the old booking, so it must run before the booking id
     * changes.
     */
    public void updateOldBooking(boolean isCrossSell) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateOldBookingId(getBookingId());
            bookingData.updateIsCrossSell(isCrossSell);
        }
    }

    /**
     * The stored book-any list is attached only for the category "book_any" (case ignored) and
     * only when that list is non-empty; for other categories any list already on the booking is
     * left untouched.
     */
    public void updateCategoryId(@Nullable String categoryId) {
        BookingData bookingData = getBookingData();
        if (bookingData != null) {
            bookingData.updateCategoryId(categoryId);
            if ("book_any".equalsIgnoreCase(categoryId) && ObjectsUtils.isNotEmptyList(bookAnyCategories)) {
                bookingData.updateBookAnyCategoryList(bookAnyCategories);
            }
        }
    }

    public MutableLiveData<TrackResponseModel> getTrackResponse() {
        return trackResponse;
    }

    public MutableLiveData<BasicResponse> getBasicResponse() {
        return basicResponse;
    }

    public MutableLiveData<AllocationFailureResponse> getFailureResponse() {
        return failureResponse;
    }

    public MutableLiveData<Event<Boolean>> getBlockerEvent() {
        if (blockerEvent == null) {
            blockerEvent = new MutableLiveData<>();
        }
        return blockerEvent;
    }

    public AuthDetails getAuthDetails() {
        return authDetails;
    }

    public void setAuthDetails(AuthDetails authDetails) {
        this.authDetails = authDetails;
    }

    /**
     * Both the cross-sell blocker from the cancel-retry result and a retry-cancel pricing result
     * with data are needed.
     */
    public boolean hasCrossSellData() {
        return getCrossCellBlockerData() != null && getRecentPricing() != null;
    }

    public MutableLiveData<Event<RetryPreCancelResponse>> getCrossSellBlockerEvent() {
        if (crossSellBlockerEvent == null) {
            crossSellBlockerEvent = new MutableLiveData<>();
        }
        return crossSellBlockerEvent;
    }

    /**
     * First non-null value wins; passing null never clears a stored blocker.
     */
    public void setCrossCellBlocker(CategoryCrossSellBlockerData crossCellBlocker) {
        if (this.crossCellBlocker == null) {
            this.crossCellBlocker = crossCellBlocker;
        }
    }

    public CategoryCrossSellBlockerData getCrossCellBlocker() {
        return crossCellBlocker;
    }

    /**
     * Also parses the id into bookingInfo, so a non-numeric id leaves bookingInfo.bookingId at 0
     * while this string field still holds it.
     */
    public void setBookingInfo(String bookingId, String bookingType, ArrayList<String> bookAnyList) {
        this.bookingId = bookingId;
        this.bookingInfo.setBookingId(bookingId);
        this.bookingType = bookingType;
        this.bookAnyCategories = bookAnyList;
    }

    /**
     * The booking set on this view model. bookingId stays 0 while no id is set or the id is not a
     * number.
     */
    public static class BookingInfo {
        public long bookingId;

        void setBookingId(String id) {
            try {
                // Example: "1024" gives 1024, while "12a" or a number beyond the long range throws
                // NumberFormatException and gives 0.
                bookingId = id != null ? Long.parseLong(id) : 0L;
            } catch (NumberFormatException e) {
                bookingId = 0L;
            }
        }
    }

    public MutableLiveData<yoda.rearch.core.arch.Event<Resource<PricingResponseData, HttpsErrorCodes>>> getOfflineAutoEvent() {
        if (offlineAutoEvent == null) {
            offlineAutoEvent = new MutableLiveData<>();
        }
        return offlineAutoEvent;
    }

    public RideServiceViewModel getRideService() {
        return rideService;
    }

    public void setTrackInfo(TrackResponseModel.ReAllotmentInfo reAllotmentInfo) {
        this.trackInfo = reAllotmentInfo;
    }

    public TrackResponseModel.ReAllotmentInfo getTrackInfo() {
        return trackInfo;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public MutableLiveData<Boolean> getBidsError() {
        if (bidsError == null) {
            bidsError = new MutableLiveData<>();
        }
        return bidsError;
    }

    /**
     * Lazily creates the field named allocationModel, which holds DriverBids, not the
     * AllocationModel data kept in allocationModelData.
     */
    public MutableLiveData<DriverBids> getDriverBids() {
        if (allocationModel == null) {
            allocationModel = new MutableLiveData<>();
        }
        return allocationModel;
    }

    public MutableLiveData<yoda.rearch.core.arch.Event<BiddingActionResponse>> getBidEvent() {
        if (bidEvent == null) {
            bidEvent = new MutableLiveData<>();
        }
        return bidEvent;
    }

    /**
     * The bidAction event is posted before the request is built, so its observers see the cart id
     * whether or not the request is sent; the result returns through onBidResult.
     */
    public void submitBid(String fareId, String cartId, String bidId) {
        // The fragment passes the bid decision (accept/reject) as the second argument; it is kept
        // so that a failed bid action is reported against it.
        getBidAction().setValue(new Event<>(cartId));
        if (biddingRepository != null) {
            BidActionRequest requestModel = new BidActionRequest(fareId, cartId, getBookingId(), bidId);
            biddingRepository.postBidAction(requestModel);
        }
    }

    private MutableLiveData<Event<String>> bidAction;
    private MutableLiveData<Object> upsellLiveData;
    private MutableLiveData<RetryElements> retryElementsLiveData;
    private MutableLiveData<TrackResponseModel.ReAllotmentInfo> reallotmentLiveData;
    private boolean upsellAccepted;
    private String stockOutId;
    private String stockOutFareText;
    private PeakPricing stockOutPeakPricing;

    // The last bid decision sent with submitBid.
    public MutableLiveData<Event<String>> getBidAction() {
        if (bidAction == null) {
            bidAction = new MutableLiveData<>();
        }
        return bidAction;
    }

    public MutableLiveData<Object> getUpsellLiveData() {
        if (upsellLiveData == null) {
            upsellLiveData = new MutableLiveData<>();
        }
        return upsellLiveData;
    }

    public MutableLiveData<RetryElements> getRetryElementsLiveData() {
        if (retryElementsLiveData == null) {
            retryElementsLiveData = new MutableLiveData<>();
        }
        return retryElementsLiveData;
    }

    public MutableLiveData<TrackResponseModel.ReAllotmentInfo> getReallotmentLiveData() {
        if (reallotmentLiveData == null) {
            reallotmentLiveData = new MutableLiveData<>();
        }
        return reallotmentLiveData;
    }

    public void setUpsellAccepted(boolean upsellAccepted) {
        this.upsellAccepted = upsellAccepted;
    }

    // The stock-out category's fare, as updateFareSurcharge takes it; nulls clear it.
    public void setStockOutData(String id, String fareText, PeakPricing peakPricing) {
        this.stockOutId = id;
        this.stockOutFareText = fareText;
        this.stockOutPeakPricing = peakPricing;
    }

    // The retry flag resumes the allocation with it, as proceedBooking does.
    public void updateRetryFlag(boolean retryFlag) {
        proceedBooking(retryFlag);
    }

    // Refreshing the allocation fetches the booking's track state again.
    public void refresh() {
        startTracking();
    }

    // The ride being allocated, as the allocation repository holds it.
    public @Nullable BookingData getRideRequest() {
        return getBookingData();
    }

    // The screen the allocation was opened from, as given in its arguments.
    public String getAllocationSource() {
        return arguments != null ? arguments.getString("source") : null;
    }

    // How long the booking waits before it is cancelled on its own, as given in the arguments.
    public long getAutocancelDuration() {
        // Bundle.getLong yields 0 when the key is missing, so both no arguments and a missing key
        // give 0.
        return arguments != null ? arguments.getLong("auto_cancel_duration") : 0L;
    }

    public ArrayList<String> getBookAnyCategories() {
        return bookAnyCategories;
    }

    /**
     * Returns null unless the shared payment result has instruments and paymentData has an
     * instrument type and id, and unless the serialized detail for that id is non-empty. Otherwise
     * it builds an advance-payment detail with the amount as a string, the user id from the
     * application's data manager and the shared payment reference.
     */
    public PaymentSdkDetail getPaymentSdkDetail(PaymentData paymentData, String referenceId, String referenceType) {
        String instrumentId = paymentData.getInstrumentId();
        PaymentResponse paymentResponse = (PaymentResponse) BookingRepository.getInstance().getPaymentResultLive().getValue();
        if (ObjectsUtils.isNonNull(paymentResponse) && ObjectsUtils.isNotEmptyMap(paymentResponse.instruments)
                && ObjectsUtils.isNotEmpty(paymentData.getInstrumentType()) && ObjectsUtils.isNotEmpty(instrumentId)) {
            String instrumentDetail = PaymentInstrumentUtils.serialize(
                    PaymentInstrumentUtils.getInstrumentDetail(paymentResponse.instruments.get(instrumentId), instrumentId));
            if (ObjectsUtils.isNotEmpty(instrumentDetail)) {
                String userId = ((OlaApp) OlaApp.appContext).getDataManager().getUserInfo().getUserId();
                String paymentReference = (String) BookingRepository.getInstance().getPaymentReferenceLive().getValue();
                return new PaymentSdkDetail(com.lorvinor.paymentsreact.card.intent.CardIntentMode.ADVANCE_PAYMENT,
                        String.valueOf(paymentData.getAmount()), instrumentDetail, null, paymentData.getInstrumentType(), instrumentId,
                        new PaymentSdkIntripDetail(referenceId, referenceType, userId, paymentReference));
            }
        }
        return null;
    }

    /**
     * Routes pricing results in dispatchPricing; SAS_BID_DETAIL has no branch there.
     */
    public enum EventTarget {
        STOCK_OUT,
        RETRY_CANCEL,
        PRE_TIPPING,
        OFFLINE_AUTO,
        SAS_BID_DETAIL
    }
}
