/*
 * Loads city-ride category availability and fares and publishes each result through LiveData.
 * requestCategories chooses between a full fetch (instant or later endpoint) and a lighter
 * current-availability refresh. It decides by comparing the incoming request map with the one
 * stored after the last successful full fetch. Full results have excluded categories removed
 * before they are posted. fetchPricing skips the call while an earlier pricing request is still
 * loading. Availability maps are extended in place with user location, accuracy and, when a device
 * profile exists, a rooted flag.
 */
package yoda.rearch.category.cityrides;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

import yoda.extensions.CollectionExtensionsKt;
import yoda.extensions.LocationExtensionsKt;
import yoda.rearch.category.core.ConsentService;
import yoda.rearch.category.core.ConsentViewModel;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.utils.ObjectsUtils;

public class CityRidesViewModel extends ConsentViewModel {

    private CityRidesApi api;
    /**
     * Fare id of the last successful pricing response; it is reset to null on failure or on a null
     * response.
     */
    private String fareId;
    /**
     * Lower-case category ids that are hidden from availability results; filled once in the
     * constructor.
     */
    private List<String> excludedCategories;
    /**
     * These LiveData fields are created lazily by their getters. Pricing and categories results
     * are wrapped in Event, and availability results are not.
     */
    private MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> pricingLiveData;
    private MutableLiveData<Event<Resource<CabAvailabilityResponse, HttpsErrorCodes>>> categoriesLiveData;
    private MutableLiveData<Resource<CabAvailabilityResponse, HttpsErrorCodes>> availabilityLiveData;
    private MutableLiveData<Boolean> loadingLiveData;

    /**
     * The last map sent by a successful full fetch, or by a current-availability refresh chosen in
     * requestCategories; the next request is compared against it.
     */
    public Map<String, Object> requestParams;

    /**
     * The seat count chosen for a shared ride; the booking request sends it as the number of
     * seats.
     */
    public int seatCount;

    public CityRidesViewModel(CityRidesApi api, ConsentService consentService, String subscriptionId) {
        super(consentService, subscriptionId);
        this.api = api;
        this.excludedCategories = new ArrayList<>();
        // Must be filled before any fetch, because isExcludedCategory returns false for every id
        // while the list is empty.
        this.initExcludedCategories();
        this.observeLocation();
    }

    /**
     * Changes and returns the same response object: excluded ids are removed from each group's id
     * list and from the categories list. For example, a group holding "mini", "Shuttle" and
     * "prime" keeps "mini" and "prime".
     */
    private CabAvailabilityResponse filterExcludedCategories(CabAvailabilityResponse availabilityResponse) {
        ArrayList<CategoryGroup> categoryGroups = availabilityResponse.getCategoryGroup();
        if (categoryGroups != null) {
            for (CategoryGroup categoryGroup : categoryGroups) {
                if (ObjectsUtils.isNotEmptyList(categoryGroup.getCategoryIds())) {
                    Iterator<String> iterator = categoryGroup.getCategoryIds().iterator();
                    while (iterator.hasNext()) {
                        if (isExcludedCategory(iterator.next())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        List<CategoriesData> categories = availabilityResponse.getCategoriesData();
        if (categories != null) {
            Iterator<CategoriesData> iterator = categories.iterator();
            while (iterator.hasNext()) {
                CategoriesData categoriesData = iterator.next();
                // Null entries are kept; only non-null excluded entries are dropped.
                if (categoriesData != null && isExcludedCategory(categoriesData.getId())) {
                    iterator.remove();
                }
            }
        }
        return availabilityResponse;
    }

    private void initExcludedCategories() {
        this.excludedCategories.add("outstation");
        this.excludedCategories.add("delivery");
        this.excludedCategories.add("pedal");
        this.excludedCategories.add("fp_treats");
        this.excludedCategories.add("shuttle");
        this.excludedCategories.add("branding");
        this.excludedCategories.add("transport");
        this.excludedCategories.add("merchandising");
    }

    private boolean isExcludedCategory(String rideType) {
        // Null or empty ride types are never excluded.
        if (!ObjectsUtils.isNotEmptyList(this.excludedCategories) || !ObjectsUtils.isNotEmpty(rideType)) {
            return false;
        }
        // Only the incoming id is lower-cased, so "Delivery" matches "delivery".
        return this.excludedCategories.contains(rideType.toLowerCase());
    }

    @Override
    protected void observeLocation() {
        super.observeLocation();
    }

    /**
     * Adds user_loc, accuracy and rooted to the caller's map before the comparison, so all take part in the
     * equals check. The caller's map is changed in place.
     */
    public void requestCategories(Map<String, Object> requestParams, String authToken, boolean isInstant, boolean forceFetch, Location location, LocationData pick, LocationData drop, String connectionTimeout) {
        // A loading value that was never set counts as not loading.
        boolean isLoading = getLoadingLiveData().getValue() != null && ((Boolean) getLoadingLiveData().getValue()).booleanValue();
        requestParams.put("user_loc", buildLocationParams(location));
        requestParams.put("accuracy", LocationExtensionsKt.accuracyString(location));
        DeviceInfo deviceInfo = this.userProfile;
        if (deviceInfo != null) {
            requestParams.put("rooted", String.valueOf(deviceInfo.isRooted()));
        }
        // Unless forced, only refresh availability while loading or when the request is unchanged
        if (forceFetch) {
            // A forced fetch skips the comparison; the stored map is replaced only if that fetch
            // succeeds.
            fetchCategories(requestParams, authToken, isInstant, location, pick, drop, connectionTimeout);
        } else if (isLoading) {
            fetchCurrentAvailability(requestParams, authToken, location);
            // Stored at once, unlike fetchCategories, which stores its map only on success.
            this.requestParams = requestParams;
        } else if (this.requestParams != null && requestParams.equals(this.requestParams)) {
            fetchCurrentAvailability(requestParams, authToken, location);
            this.requestParams = requestParams;
        } else {
            fetchCategories(requestParams, authToken, isInstant, location, pick, drop, connectionTimeout);
        }
    }

    public MutableLiveData<Resource<CabAvailabilityResponse, HttpsErrorCodes>> getAvailabilityLiveData() {
        if (this.availabilityLiveData == null) {
            this.availabilityLiveData = new MutableLiveData<>();
        }
        return this.availabilityLiveData;
    }

    public MutableLiveData<Event<Resource<CabAvailabilityResponse, HttpsErrorCodes>>> getCategoriesLiveData() {
        if (this.categoriesLiveData == null) {
            this.categoriesLiveData = new MutableLiveData<>();
        }
        return this.categoriesLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (this.loadingLiveData == null) {
            this.loadingLiveData = new MutableLiveData<>();
        }
        return this.loadingLiveData;
    }

    public MutableLiveData<Event<Resource<PricingResponseData, HttpsErrorCodes>>> getPricingLiveData() {
        if (this.pricingLiveData == null) {
            this.pricingLiveData = new MutableLiveData<>();
        }
        return this.pricingLiveData;
    }

    public void fetchCategories(final Map<String, Object> requestParams, final String authToken, final boolean isInstant, final Location location, final LocationData pick, final LocationData drop, final String connectionTimeout) {
        // A null token drops the call silently, and no loading state is posted.
        if (authToken == null) {
            return;
        }

        // Repeats what requestCategories already adds, so direct callers also send location,
        // accuracy and the rooted flag.
        requestParams.put("user_loc", buildLocationParams(location));
        requestParams.put("accuracy", LocationExtensionsKt.accuracyString(location));
        DeviceInfo deviceInfo = this.userProfile;
        if (deviceInfo != null) {
            requestParams.put("rooted", String.valueOf(deviceInfo.isRooted()));
        }
        getCategoriesLiveData().setValue(new Event<>(Resource.loading()));
        // The user-selected category is only used as an analytics tag, and is empty when absent.
        final Object payloadObject = requestParams.get("user_selected_category");
        String payload = payloadObject != null ? payloadObject.toString() : "";
        NetworkRequest<CabAvailabilityResponse, HttpsErrorCodes> request;
        if (isInstant) {
            // The instant endpoint gets the single connectionTimeout as its connect, read and
            // write headers; the later endpoint gets none.
            request = this.api.getAvailability(requestParams, authToken, connectionTimeout, connectionTimeout, connectionTimeout);
        } else {
            request = this.api.getLaterAvailability(requestParams, authToken);
        }
        request.enqueue("CATEGORIES_CALL", new ResponseCallback<CabAvailabilityResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable th, HttpsErrorCodes httpsErrorCodes) {
                getCategoriesLiveData().setValue(new Event<>(Resource.failure(httpsErrorCodes)));
                // The status code sent to failure analytics stays 0 when no error codes arrive.
                int i = 0;
                if (httpsErrorCodes != null) {
                    i = httpsErrorCodes.httpStatusCode;
                }
                CityRidesViewModel.this.analytics.trackAvailabilityFailed(i);
            }

            @Override
            public void onSuccess(CabAvailabilityResponse response) {
                // Stored before filtering, so a following requestCategories with an equal map
                // refreshes current availability instead of doing a full fetch.
                CityRidesViewModel.this.requestParams = requestParams;
                CabAvailabilityResponse filteredAvailabilityResponse = CityRidesViewModel.this.filterExcludedCategories(response);
                Object object;
                // Both checks read the response after filtering, because it is the same object. A
                // response whose categories were all excluded is therefore posted as a failure
                // unless it carries error cards.
                boolean hasCategoryGroup = CollectionExtensionsKt.containsValidItems(response.getCategoryGroup());
                boolean hasCategoryData = CollectionExtensionsKt.isNotNullOrEmpty(response.getCategoriesData());
                // Error cards alone are enough to post success, so they reach observers even with
                // no categories.
                if ((hasCategoryGroup && hasCategoryData) || response.getErrorCards() != null) {
                    getCategoriesLiveData().setValue(new Event<>(Resource.success(filteredAvailabilityResponse)));
                } else {
                    getCategoriesLiveData().setValue(new Event<>(Resource.failure(new HttpsErrorCodes())));
                }
                // Load analytics fire only when there are no error cards. The two booleans are
                // reused here for the trusted-user flag and the category-list-resize flag, and
                // both are false without a session.
                if (response.getErrorCards() == null) {
                    CustomerSession customerSession = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
                    String paymentcash = "";
                    if (customerSession != null) {
                        object = customerSession.getPaymentMode() != null ? customerSession.getPaymentMode().getType() : paymentcash;
                        hasCategoryGroup = customerSession.isTrustedUser();
                        if (customerSession.getFeatureConfig() != null) {
                            hasCategoryData = customerSession.getFeatureConfig().getCategoryListResize();
                        } else {
                            hasCategoryData = false;
                        }
                    } else {
                        object = paymentcash;
                        hasCategoryGroup = false;
                        hasCategoryData = false;
                    }
                    analytics.trackCategoryLoad(filteredAvailabilityResponse, isInstant, pick, drop, (String) object, hasCategoryGroup, hasCategoryData, payload);
                }
            }
        });
    }
    public void fetchCurrentAvailability(Map<String, Object> map, String str, Location location) {
        // Like fetchCategories, a null token skips the call. The map gets the same additions, and
        // results go to the availability LiveData without an Event wrapper.
        if (str == null) {
            return;
        }

        map.put("user_loc", buildLocationParams(location));
        map.put("accuracy", LocationExtensionsKt.accuracyString(location));
        DeviceInfo deviceInfo = this.userProfile;
        if (deviceInfo != null) {
            map.put("rooted", String.valueOf(deviceInfo.isRooted()));
        }
        api.getCurrentAvailability(map, str).enqueue("AVAILABILITY_CURRENT", new ResponseCallback<CabAvailabilityResponse, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable th, HttpsErrorCodes httpsErrorCodes) {
                getAvailabilityLiveData().setValue(Resource.failure(httpsErrorCodes));
            }

            @Override
            public void onSuccess(CabAvailabilityResponse cabAvailabilityResponse) {
                getAvailabilityLiveData().setValue(Resource.success(cabAvailabilityResponse));
            }
        });
    }
    public void fetchPricing(Map<String, Object> map, Location location, final HashMap<String, String> analyticsMap) {
        // Pricing sends location and device details nested under "device" instead of as top-level
        // keys; without a profile no "device" entry is added.
        if (this.userProfile != null) {
            Map<String, Object> buildLocationParams = buildLocationParams(location);
            buildLocationParams.put("rooted", String.valueOf(this.userProfile.isRooted()));
            buildLocationParams.put("device_model", String.valueOf(DeviceInfo.device_model));
            map.put("device", buildLocationParams);
        }
        // While the last pricing event is still loading, this call returns without a request, so
        // overlapping calls collapse into the first.
        Event event = (Event) getPricingLiveData().getValue();
        if (event != null) {
            Resource resource = (Resource) event.peekContent();
            if (resource != null && resource.state.equals(Resource.loading().state)) {
                return;
            }
        }
        getPricingLiveData().setValue(new Event<>(Resource.loading()));
        this.api.getPricing(map).enqueue("PRICING_CALL", new ResponseCallback<PricingResponseData, HttpsErrorCodes>() {
            @Override
            public void onFailure(Throwable th, HttpsErrorCodes httpsErrorCodes) {
                // Copies the HTTP status from an HttpException into the error codes, when both
                // exist, before they are posted.
                if ((th instanceof HttpException) && httpsErrorCodes != null) {
                    httpsErrorCodes.httpStatusCode = ((HttpException) th).code();
                }
                getPricingLiveData().setValue(new Event<>(Resource.failure(httpsErrorCodes)));
                analytics.trackFareLoaded("failure", null, analyticsMap);
                analytics.trackPricingComplete();
                // Cleared so a fare id from an earlier success does not outlive a failed pricing
                // call.
                fareId = null;
            }

            @Override
            public void onSuccess(PricingResponseData pricingResponseData) {
                // Success is posted even for a null body; only the fare id and the analytics
                // payload depend on it.
                getPricingLiveData().setValue(new Event<>(Resource.success(pricingResponseData)));
                if (pricingResponseData != null) {
                    analytics.trackFareLoaded("success", pricingResponseData, analyticsMap);
                    fareId = pricingResponseData.getFareId();
                    return;
                }
                analytics.trackFareLoaded("success", null, analyticsMap);
                fareId = null;
            }
        });
    }
}
