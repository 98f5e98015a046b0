/*
 * Wraps the outstation booking endpoints of OutstationApi and turns each asynchronous reply into a
 * Resource (loading, success or failure) posted to a MutableLiveData, which the UI observes. The
 * category list and pre-booking results live in lazily created LiveData owned by this class, while
 * discovery, calendar and add-on consent results go to LiveData supplied by the caller. Request
 * bodies are built as nested string-keyed maps: pickup coordinates, waypoints, coupon and
 * corporate fields. Category and pre-booking replies also log analytics, using the source set
 * through setSource and a check for assurance-eligible categories.
 */
package yoda.rearch.category.outstation.repo;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;
import com.lorvinor.customer.payments.models.CorpReasons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.core.ConsentViewModel;
import yoda.rearch.category.outstation.OutstationApi;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.discovery.outstation.analytics.OutstationAnalytics;
import yoda.rearch.models.calendar.CalendarTimingModel;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.outstation.OutstationDiscoveryModel;
import yoda.rearch.models.outstation.booking.OutstationPreBookingModel;
import yoda.rearch.models.outstation.category.OutstationCategoryModel;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.upsell.UpsellAnalytics;
import yoda.utils.ObjectsUtils;

/**
 * Builds on ConsentViewModel, handing it the consent service and profile id, and inherits the
 * applied coupon and the one-argument fetchCategories hook that it overrides.
 */
public class OutstationRepository extends ConsentViewModel {

    /**
     * Only fetchCategoriesIfNeeded reads this; while it is false, every call there sends a fetch.
     */
    public boolean categoryLoaded;
    private OutstationApi service;
    private MutableLiveData<Resource<OutstationCategoryModel, HttpsErrorCodes>> categoryLiveData;
    private MutableLiveData<Event<Resource<OutstationPreBookingModel, HttpsErrorCodes>>> preBookingLiveData;

    /**
     * Analytics label read through getSource; it stays null until setSource is called.
     */
    private String source;
    private final MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> insuranceLiveData = new MutableLiveData<>();

    // The result of the latest add-on (insurance) consent update.
    public MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> getInsuranceLiveData() {
        return insuranceLiveData;
    }

    /**
     * The service field is assigned before observeLocation runs.
     */
    public OutstationRepository(OutstationApi service, ConsentService consentService, String profileId) {
        super(consentService, profileId);
        this.service = service;
        observeLocation();
    }

    /**
     * Puts the single drop point into a list and keeps it only if it has coordinates and neither
     * lat nor lng is exactly 0.0. For example, lat 12.97 and lng 0.0 gives an empty list, which is
     * still sent under "waypoints".
     */
    private List<HashMap<String, Object>> buildWaypoints(LocationData dropLocation) {
        ArrayList<LocationData> dropLocations = new ArrayList<>();
        dropLocations.add(dropLocation);
        List<HashMap<String, Object>> waypoints = new ArrayList<>();
        for (LocationData location : dropLocations) {
            if (location.getLatLng() != null && location.getLatLng().b != 0.0 && location.getLatLng().a != 0.0) {
                HashMap<String, Object> waypointPosition = new HashMap<>();
                waypointPosition.put("lat", location.getLatLng().a);
                waypointPosition.put("lng", location.getLatLng().b);
                waypointPosition.put("type","0");
                waypoints.add(waypointPosition);
            }
        }
        return waypoints;
    }

    /**
     * Returns true as soon as any category id in any group appears in
     * assuranceApplicableCategories. Null groups and groups with empty id lists are skipped. A
     * null model, an empty applicable list or null groups give false. Example: applicable
     * ["sedan"] and a group with ids ["mini","sedan"] gives true.
     */
    private boolean hasAssuranceCategory(OutstationCategoryModel categoryModel) {
        if (categoryModel != null && ObjectsUtils.isNotEmptyList(categoryModel.assuranceApplicableCategories)
                && categoryModel.catGroup != null) {
            List<String> assuredCategories = categoryModel.assuranceApplicableCategories;
            for (CategoryGroup categoryGroup : categoryModel.catGroup) {
                if (categoryGroup != null && ObjectsUtils.isNotEmptyList(categoryGroup.getCategoryIds())) {
                    for (String categoryId : categoryGroup.getCategoryIds()) {
                        if (assuredCategories.contains(categoryId)) return true;
                    }
                }
            }
        }
        return false;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Posts the outcome to the given dataMLD, which need not be insuranceLiveData. packageId must
     * parse as an integer, otherwise Integer.valueOf throws before any request is made.
     */
    public void purchaseInsurance(final MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> dataMLD, String packageId, boolean isConsentGranted) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", Integer.valueOf(packageId));
        params.put("user_consent", isConsentGranted);
        service.updateAddOnConsent(params).enqueue("", new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable th, HttpsErrorCodes errorResponse) {
                UpsellAnalytics.trackUpdateConsentApi("failure", packageId);
                dataMLD.setValue(Resource.failure(errorResponse));
            }

            @Override
            public void onSuccess(UpdateConsentResponse data) {
                // A reply counts as success only when its status matches "success" ignoring case.
                // Any other reply becomes a failure with a null error and is tracked as "error",
                // which keeps it apart from transport failures tracked as "failure".
                if (ObjectsUtils.isNonNull(data) && Status.SUCCESS.equalsIgnoreCase(data.getStatus())) {
                    UpsellAnalytics.trackUpdateConsentApi("success", packageId);
                    dataMLD.setValue(Resource.success(data));
                } else {
                    UpsellAnalytics.trackUpdateConsentApi("error", packageId);
                    dataMLD.setValue(Resource.failure(null));
                }
            }
        });
    }

    @Override
    protected void observeLocation() {
        super.observeLocation();
    }

    /**
     * Fetches when forced or when categoryLoaded is false; otherwise the existing value in
     * getCategoryLiveData stands.
     */
    public void fetchCategoriesIfNeeded(Map<String, Object> params, String tags, boolean forceRefresh) {
        if (forceRefresh || !categoryLoaded) {
            fetchCategories(params, tags);
        }
    }

    /**
     * With a null pickup it returns an empty map; otherwise it returns {"pickup": {"lat", "lng"}}.
     * Unlike buildWaypoints, it does not check getLatLng for null.
     */
    public Map<String, Object> buildPickupParams(LocationData pickup) {
        Map<String, Object> categoryParams = new HashMap<>();
        Map<String, Object> pickupParams = new HashMap<>();
        if (pickup != null) {
            pickupParams.put("lat", pickup.getLatLng().a);
            pickupParams.put("lng", pickup.getLatLng().b);
            categoryParams.put("pickup", pickupParams);
        }
        return categoryParams;
    }

    /**
     * Fills the inherited hook by fetching with no tags.
     */
    @Override
    protected void fetchCategories(Map<String, Object> params) {
        fetchCategories(params, null);
    }

    /**
     * Observers first see loading. The caller's params map is changed in place, gaining
     * coupon_code and coupon_applicable_categories whenever a coupon is applied.
     */
    public void fetchCategories(Map<String, Object> params, String tags) {
        getCategoryLiveData().setValue(Resource.loading());
        CouponApplyResponse couponApplyResponse = getAppliedCoupon();
        if (couponApplyResponse != null) {
            params.put("coupon_code", couponApplyResponse.getCode());
            params.put("coupon_applicable_categories", couponApplyResponse.getApplicableCategories());
        }
        service.checkOutstationAvailability(params, tags).enqueue("", new ResponseCallback<OutstationCategoryModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes data) {
                getCategoryLiveData().setValue(Resource.failure(data));
            }

            @Override
            public void onSuccess(OutstationCategoryModel data) {
                // Success is posted even for a null body, but analytics run only for a non-null
                // one. The static helpers below read the outer instance through
                // OutstationRepository.this.
                getCategoryLiveData().setValue(Resource.success(data));
                if(data!= null) {
                    OutstationAnalytics.logCategoryUiLoaded(data.bookingReviewDisabled, data.pickupCity, data.dropCity, getSource(OutstationRepository.this), data.enablePricingOnPaymentChange);
                    if(shouldTrackAssurance(OutstationRepository.this, data)) {
                        OutstationAnalytics.logAssuredCategoryViewed(data.pickupCity, data.dropCity, getSource(OutstationRepository.this));
                    }
                }
            }
        });
    }

    /**
     * The String parameter named service hides the API field, so the request is built through
     * this.service.
     */
    public void fetchDiscovery(Map<String, Object> params, String service, final MutableLiveData<Resource<OutstationDiscoveryModel, HttpsErrorCodes>> data) {
        NetworkRequest<OutstationDiscoveryModel, HttpsErrorCodes> request = this.service.fetchPopularPlaces(params, service);
        data.setValue(Resource.loading());
        request.enqueue("OUT_DISCOVERY_CALL", new ResponseCallback<OutstationDiscoveryModel, HttpsErrorCodes>() {
            @Override
            public void onSuccess(OutstationDiscoveryModel data1) {
                // The resource is built only to pass its data to isValidDiscovery. A null or
                // invalid body becomes a failure with a null error, so observers never get an
                // unusable success.
                Resource<OutstationDiscoveryModel, HttpsErrorCodes> resource = Resource.success(data1);
                if (isValidDiscovery(resource.getData())) {
                    data.setValue(Resource.success(data1));
                } else {
                    data.setValue(Resource.failure(null));
                }
            }

            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorResponse) {
                data.setValue(Resource.failure(errorResponse));
            }
        });
    }

    /**
     * The API expects seconds, so milliseconds are divided down with integer division: 90,500 ms
     * becomes "90". Both values are sent as strings, and profileId goes to the API call rather
     * than into the body.
     */
    public void fetchCalendarTiming(final MutableLiveData<Resource<CalendarTimingModel, HttpsErrorCodes>> dataMLD, long pickupTimeMilli, int tripTimeInSeconds, String profileId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pickup_time", String.valueOf(pickupTimeMilli / 1000));
        params.put("minimum_trip_time", String.valueOf(tripTimeInSeconds));
        service.fetchDropTimeSlots(params, profileId).enqueue("", new ResponseCallback<CalendarTimingModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes errorResponse) {
                dataMLD.setValue(Resource.failure(errorResponse));
            }

            @Override
            public void onSuccess(CalendarTimingModel data) {
                dataMLD.setValue(Resource.success(data));
            }
        });
    }

    /**
     * Uses ResponseListener rather than ResponseCallback, with the endpoint path as the request
     * tag. Every result is wrapped in a new Event before it is posted to getPreBookingLiveData.
     */
    public void preBook(PreBookingData data, String tags) {
        service.preBook(buildPreBookingParams(data), tags).enqueue("v4/ola_outstation/pre_book", new ResponseListener<OutstationPreBookingModel, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable throwable, HttpsErrorCodes data) {
                getPreBookingLiveData().setValue(new Event<>(Resource.failure(data)));
                OutstationAnalytics.logPrebookLoaded("FAILURE", false, throwable.toString());
            }

            @Override
            public void onSuccess(OutstationPreBookingModel data) {
                boolean isValid = isValidPreBooking(data);
                if(isValid) {
                    getPreBookingLiveData().setValue(new Event<>(Resource.success(data)));
                } else {
                    getPreBookingLiveData().setValue(new Event<>(Resource.failure(null)));
                }
                // "SUCCESS" marks a transport-level reply; isValid records whether the body passed
                // isValidPreBooking.
                OutstationAnalytics.logPrebookLoaded("SUCCESS", isValid, "");
            }
        });
    }

    /**
     * Created on first access, so observers and fetchCategories always share one instance.
     */
    public MutableLiveData<Resource<OutstationCategoryModel, HttpsErrorCodes>> getCategoryLiveData() {
        if (categoryLiveData == null) {
            categoryLiveData = new MutableLiveData<>();
        }
        return categoryLiveData;
    }

    /**
     * Also lazy; preBook posts into this shared instance.
     */
    public MutableLiveData<Event<Resource<OutstationPreBookingModel, HttpsErrorCodes>>> getPreBookingLiveData() {
        if (!ObjectsUtils.isNonNull(preBookingLiveData)) {
            preBookingLiveData = new MutableLiveData<>();
        }
        return preBookingLiveData;
    }

    /**
     * Pickup is always sent with mode "now" and the leave time in seconds. Waypoints are added
     * only for a non-null drop, and coupon fields only when couponCode is non-null. Keys from
     * "tags" onward are always present, even when their values are null.
     */
    public Map<String, Object> buildPreBookingParams(PreBookingData preBookingData) {
        Map<String, Object> preBookingParams = new HashMap();

        Map<String, Object> pickupParams = new HashMap();
        LocationData pickup = preBookingData.pickupLocation;
        if (pickup != null) {
            pickupParams.put("lat", pickup.getLatLng().a);
            pickupParams.put("lng", preBookingData.pickupLocation.getLatLng().b);
            pickupParams.put("mode", "now");
            pickupParams.put("time", String.valueOf(preBookingData.leaveTimeMillis / 1000));
            preBookingParams.put("pickup", pickupParams);
        }
        LocationData drop = preBookingData.dropLocation;
        if (drop != null) {
            preBookingParams.put("waypoints", buildWaypoints(drop));
        }

        if(preBookingData.couponCode != null){
            preBookingParams.put("coupon_code", preBookingData.couponCode);
            preBookingParams.put("coupon_applicable_categories", preBookingData.couponApplicableCategories);
        }

        preBookingParams.put("tags", preBookingData.tags);
        preBookingParams.put("car_category", preBookingData.categoryId);
        preBookingParams.put("shown_eta", preBookingData.shownEta);
        preBookingParams.put("trip_type", preBookingData.tripType);
        // A "two_way" trip (ignoring case) sends no_of_days "0" and its ride estimate hours; any
        // other trip type sends "-1" and a null ride_estimate_time_hrs.
        preBookingParams.put("no_of_days", "two_way".equalsIgnoreCase(preBookingData.tripType) ? "0" : "-1");
        preBookingParams.put("ride_estimate_time_hrs", "two_way".equalsIgnoreCase(preBookingData.tripType) ? preBookingData.rideEstimateTimeHrs : null);
        preBookingParams.put("asap_outstation_zone", preBookingData.asapOutstationZone);
        preBookingParams.put("profile", preBookingData.profile);
        preBookingParams.put("outstation_estimate_id", preBookingData.outstationEstimateId);


        CorpReasons corpReasons = preBookingData.corpReasons;
        // The corporate block needs both a "corporate" profile and non-null reasons. Blank reason
        // and expense code are left out, so an empty map may still be sent.
        if (isCorporate(preBookingData.profile) && ObjectsUtils.isNonNull(corpReasons)) {
            HashMap<String, Object> corpParamsMap = new HashMap<>();
            if (ObjectsUtils.isNotEmpty(corpReasons.reason)) {
                corpParamsMap.put("ride_reason", corpReasons.reason);
            }
            if (ObjectsUtils.isNotEmpty(corpReasons.expenseCode)) {
                corpParamsMap.put("corp_expense_code", corpReasons.expenseCode);
            }
            preBookingParams.put("corporate", corpParamsMap);
        }

        return preBookingParams;
    }

    /**
     * Despite the parameter name, this receives the profile string, for example "Corporate", which
     * matches.
     */
    protected boolean isCorporate(String profileId) {
        return "corporate".equalsIgnoreCase(profileId);
    }

    /**
     * Both checks treat null as invalid and otherwise defer to the model's own isValid.
     */
    public boolean isValidPreBooking(OutstationPreBookingModel data) {
        return ObjectsUtils.isNonNull(data) && data.isValid();
    }

    public boolean isValidDiscovery(OutstationDiscoveryModel data) {
        return ObjectsUtils.isNonNull(data) && data.isValid();
    }

    /**
     * Compared ignoring case against the consent response status.
     */
    private static class Status {
        public static final String SUCCESS = "success";
    }
    /**
     * Static accessors that take the instance, used by the anonymous category callback for the
     * analytics source and the assurance check.
     */
    static String getSource(OutstationRepository ins){
        return ins.source;
    }
    static boolean shouldTrackAssurance(OutstationRepository ins, OutstationCategoryModel data) {
        return ins.hasAssuranceCategory(data);
    }

}
