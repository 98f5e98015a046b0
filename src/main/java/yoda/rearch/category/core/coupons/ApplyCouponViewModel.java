/*
 * Builds request parameters for coupon verify and apply calls from booking, location and device
 * data, and turns the repository's results into one-shot events for the screen. The constructor
 * subscribes to both repository streams. Verify results reach couponResult only when the coupon's
 * valid flag is true; otherwise they go to errorResult. Apply results go to applyResponse or
 * errorResult. Campaign lists load separately through a loader chosen by service type, which fills
 * three campaign streams and a validity flag; startCampaignLoading also records the category that
 * later coupon calls send.
 */
package yoda.rearch.category.core.coupons;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CouponApplyResponse;
import yoda.utils.ObjectsUtils;

public class ApplyCouponViewModel extends OlaViewModel {

    private ApplyCouponRepository repository;

    /**
     * Stays empty until startCampaignLoading sets it. It is sent as car_category and
     * selected_category, so a coupon call made before any campaign load sends an empty category.
     */
    private String carCategory = "";
    /**
     * Holds the city id passed to startCampaignLoading.
     */
    private String subCategory;
    private String normalizedType;

    /**
     * These are created lazily by their getters and may still be null here, so code should read
     * them through the getters.
     */
    private MutableLiveData<Event<CouponApplyResponse>> couponResult;
    private MutableLiveData<Event<CouponApplyResponse>> applyResponse;
    private MutableLiveData<Event<HttpsErrorCodes>> errorResult;

    private BaseCouponLoader campaignLoader;

    /**
     * The loader decides what each of these three streams holds; clearResults empties all of them.
     */
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> primaryCampaigns = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> secondaryCampaigns = new MutableLiveData<>();
    private MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> tertiaryCampaigns = new MutableLiveData<>();

    /**
     * Public but created lazily; read it through getCouponValidity, which is what the loader
     * receives and writes to.
     */
    public MutableLiveData<Boolean> couponValid;

    /**
     * These three are read once, when the view model is built, from the repository's current live
     * values. Any of them may be null, and a newer value posted later to the repository is not
     * picked up here.
     */
    private final UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
    private final CustomerSession bookingContext = BookingRepository.getInstance().getDetailsLive().getValue();
    private final DeviceInfo deviceInfo = BookingRepository.getInstance().getBookingLive().getValue();

    /**
     * Subscribing here routes the results of every later repository call into the two handlers
     * below.
     */
    public ApplyCouponViewModel() {
        repository = new ApplyCouponRepository();
        repository.getVerifyResult().observe(this, this::handleVerifyResult);
        repository.getApplyResult().observe(this, this::handleApplyResult);
    }

    /**
     * Maps synonyms to the names sent as service_type: daily becomes city_taxi and rental becomes
     * local. Unknown values pass through unchanged, and null or empty becomes an empty string.
     * Matching is case-sensitive, so Rental passes through unchanged.
     */
    private String normalizeServiceType(String serviceType) {
        if (ObjectsUtils.isNotEmpty(serviceType)) {
            switch (serviceType) {
                case "city_taxi":
                case "daily":
                    return "city_taxi";

                case "rental":
                case "local":
                    return "local";

                case "outstation":
                    return "outstation";

                default:
                    return serviceType;
            }
        }
        return "";
    }

    /**
     * Success and cached results are both forwarded, and any other state posts nothing. The data
     * or error is wrapped in an Event as is and may be null.
     */
    private void handleApplyResult(Resource<CouponApplyResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                case "CACHED":
                    getApplyResponse().setValue(new Event<>(resource.getData()));
                    break;
                case "FAILURE":
                    getErrorResult().setValue(new Event<>(resource.getError()));
            }
        }
    }

    /**
     * Unlike the apply path, this checks the coupon's own valid flag. A reply whose flag is false
     * or null becomes an error built from its header and failure message. A success state with
     * null data posts nothing.
     */
    private void handleVerifyResult(Resource<CouponApplyResponse, HttpsErrorCodes> resource) {
        if (resource != null) {
            switch (resource.state) {
                case "SUCCESS":
                case "CACHED":
                    CouponApplyResponse response = resource.getData();
                    if (response != null) {
                        Boolean isValid = response.getValid();
                        if (isValid != null && isValid) {
                            getCouponResult().setValue(new Event<>(response));
                        } else {
                            HttpsErrorCodes errorCodes = new HttpsErrorCodes(response.getHeader(), response.getFailureMessage());
                            getErrorResult().setValue(new Event<>(errorCodes));
                        }
                    }
                    break;
                case "FAILURE":
                    HttpsErrorCodes error = resource.getError();
                    // A failure without details is replaced by an empty error object, so a verify
                    // failure never reaches error observers as null.
                    if (error == null) {
                        error = new HttpsErrorCodes();
                    }
                    getErrorResult().setValue(new Event<>(error));
            }
        }
    }

    /**
     * Apply parameters travel as a GET query, so each value is turned into text. User, device and
     * utm fields are added only when they are available; rooted is sent as the string true or
     * false.
     */
    public void applyCoupon(String bookingId, String couponCode, boolean isCorporateProfile,
                            String utmSource, String userToken,
                            boolean isAnalyticsEnabled) {
        Map<String, Object> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("coupon_code", couponCode);
        if (userProfile != null) {
            params.put("user_id", userProfile.getUserId());
        }
        if (deviceInfo != null) {
            params.put("device_model", DeviceInfo.device_model);
            params.put("rooted", String.valueOf(deviceInfo.isRooted()));
        }
        params.put("car_category", carCategory);
        params.put("profile", isCorporateProfile ? "corporate" : "personal");
        if (ObjectsUtils.isNotEmpty(utmSource)) {
            params.put("utm_source", utmSource);
        }
        repository.applyCoupon(params, userToken, isAnalyticsEnabled);
    }

    /**
     * The loaders skip empty results instead of posting them, so setting null here is how lists
     * from an earlier load are dropped.
     */
    public void clearResults() {
        getPrimaryCampaigns().setValue(null);
        getSecondaryCampaigns().setValue(null);
        getTertiaryCampaigns().setValue(null);
    }

    @NonNull
    public MutableLiveData<Event<CouponApplyResponse>> getApplyResponse() {
        if (applyResponse == null) {
            applyResponse = new MutableLiveData<>();
        }
        return applyResponse;
    }

    @NonNull
    public MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> getTertiaryCampaigns() {
        return tertiaryCampaigns;
    }

    public MutableLiveData<Boolean> getCouponValidity() {
        if (couponValid == null)
            couponValid = new MutableLiveData<>();
        return couponValid;
    }

    @NonNull
    public MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> getPrimaryCampaigns() {
        return primaryCampaigns;
    }

    @NonNull
    public MutableLiveData<Event<HttpsErrorCodes>> getErrorResult() {
        if (errorResult == null) {
            errorResult = new MutableLiveData<>();
        }
        return errorResult;
    }

    @NonNull
    public MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> getSecondaryCampaigns() {
        return secondaryCampaigns;
    }

    @NonNull
    public MutableLiveData<Event<CouponApplyResponse>> getCouponResult() {
        if (couponResult == null) {
            couponResult = new MutableLiveData<>();
        }
        return couponResult;
    }

    /**
     * Writes straight onto the profile snapshot taken at construction, and does nothing if there
     * was none.
     */
    public void markCouponApplied(boolean isApplied) {
        if (userProfile != null) {
            userProfile.setCouponApplied(isApplied);
        }
    }

    /**
     * Passes no campaign ids, so a book_any category falls back to the plain offers-screen query.
     */
    public void fetchCampaigns(@NonNull String categoryId, String cityId, String serviceType) {
        startCampaignLoading(categoryId, cityId, serviceType, null);
    }

    /**
     * Each call builds a new loader and stores the category and city used by later coupon calls.
     * The loader type follows the normalized service type; for example, outstation gets the offers
     * loader, which fills only the primary stream.
     */
    public void startCampaignLoading(@NonNull String categoryId, String cityId, String serviceType, ArrayList<String> campaignIds) {
        this.carCategory = categoryId;
        this.subCategory = cityId;
        this.normalizedType = StringUtils.normalize(serviceType);
        campaignLoader = CampaignLoaderFactory.create(bookingContext, normalizedType, categoryId, cityId, campaignIds);
        campaignLoader.fetchCoupons(getPrimaryCampaigns(), getSecondaryCampaigns(), getTertiaryCampaigns(), getCouponValidity());
    }

    /**
     * Cancels only the current loader's fetches, and does nothing if no load has started.
     */
    public void cancelCampaignLoading() {
        if (campaignLoader != null) {
            campaignLoader.reset();
        }
    }

    /**
     * @param pickup LocationData containing passenger pickup location details
     * @param drop LocationData containing passenger drop location details
     */
    public void verifyCouponForLocation(LocationData pickup, LocationData drop,
                                        String coupon, String pickupDate, boolean corporateProfile,
                                        String utmSource, Map<String, CategoryMetadata> metaData,
                                        String userToken, String serviceType,
                                        String packageId, boolean isAnalyticsEnabled) {
        Map<String, Object> params;

        // Without a pickup point no request is made. Instead, a failure built from the connection
        // time-out strings is posted straight onto the repository's verify stream, so it reaches
        // handleVerifyResult and errorResult like any other verify failure.
        if (pickup == null || pickup.getLatLng() == null) {
            HttpsErrorCodes errorCodes = new HttpsErrorCodes(OlaApp.appContext.getString(R.string.connection_time_out_error_title),
                    OlaApp.appContext.getString(R.string.connection_time_out_error_desc));
            repository.getVerifyResult().setValue(Resource.failure(errorCodes));
        } else {
            params = new HashMap<>();
            if (userProfile != null) {
                params.put("user_id", userProfile.getUserId());
            }
            params.put("coupon_code", coupon);
            params.put("lat", String.valueOf(pickup.getLatLng().latitude));
            params.put("lng", String.valueOf(pickup.getLatLng().longitude));
            params.put("selected_category", carCategory);
            params.put("pickup_date", pickupDate);
            params.put("profile", corporateProfile ? "corporate" : "personal");
            // Drop coordinates are sent only when both are non-zero; a drop at latitude 12.9 and
            // longitude 0 is left out entirely.
            if (drop != null && drop.getLatLng() != null && drop.getLatLng().latitude != 0 && drop.getLatLng().longitude != 0) {
                params.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
                params.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
            }
            if (deviceInfo != null) {
                params.put("device_model", DeviceInfo.device_model);
                params.put("rooted", String.valueOf(deviceInfo.isRooted()));
            }
            if (ObjectsUtils.isNotEmpty(utmSource)) {
                params.put("utm_source", utmSource);
            }
            // Verify sends its parameters as a request body, which is what lets this nested map go
            // along.
            if (metaData != null) {
                params.put("category_metadata", metaData);
            }
            // The normalized value is both what gets sent and what decides the rental package. For
            // example, serviceType rental becomes local, so with a non-empty packageId,
            // rental_package is added.
            serviceType = normalizeServiceType(serviceType);
            params.put("service_type", serviceType);
            if ("local".equalsIgnoreCase(serviceType)
                    && ObjectsUtils.isNotEmpty(packageId)) {
                params.put("rental_package", packageId);
            }
            repository.verifyCoupon(params, userToken, isAnalyticsEnabled);
        }
    }
}
