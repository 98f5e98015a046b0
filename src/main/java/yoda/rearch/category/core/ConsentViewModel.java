/*
 * Holds the state behind consent updates and category fetches. updateConsent publishes loading,
 * then success or failure, into a lazily created consent LiveData through ConsentService.
 * fetchCategories turns the pickup, drop and booking options into a string-keyed parameter map. It
 * publishes the pickup on the location LiveData, then hands the map to an overridable hook. After
 * observeLocation is called, every pickup set on that LiveData is also kept in pickupLocation. The
 * applied coupon is stored and returned as given.
 */
package yoda.rearch.category.core;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.insurance.UpdateConsentResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.upsell.UpsellAnalytics;

public class ConsentViewModel {

    public int consentState = 1;
    private ConsentService consentService;
    protected DeviceInfo userProfile;
    private LocationData pickupLocation;
    private MutableLiveData<LocationData> locationLiveData;
    private MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> consentLiveData;
    private CouponApplyResponse category;
    public CategoryAnalytics analytics;

    /**
     * userProfile is read once from the repository's current booking value, so later changes to
     * that LiveData do not reach this field.
     */
    public ConsentViewModel( ConsentService consentService, String service) {
        this.consentService = consentService;
        userProfile = BookingRepository.getInstance().getBookingLive().getValue();
        analytics = new CategoryAnalytics(service);
    }

    /**
     * True when isNullUser is true, or when isNegativeClick is absent or false. For example,
     * {isNegativeClick: true} with no isNullUser gives false, and updateConsent then publishes no
     * success. The values are cast to Boolean, so a value of any other type throws.
     */
    private boolean isNotNegativeClick(Map<String, Object> request) {
        return (request.get("isNullUser") != null && ((Boolean) request.get("isNullUser")))
                || request.get("isNegativeClick") == null || !((Boolean) request.get("isNegativeClick"));
    }

    public CouponApplyResponse getAppliedCoupon() {
        return category;
    }

    /**
     * With a null pickup, both coordinates fall back to the string "0.0". Values are stored as
     * strings, not numbers.
     */
    protected Map<String, Object> buildLocationParams(Location pickup) {
        String latitude = "0.0";
        String longitude = "0.0";
        if (pickup != null) {
            latitude = String.valueOf(pickup.getLatitude());
            longitude = String.valueOf(pickup.getLongitude());
        }
        Map<String, Object> params = new HashMap<>();
        params.put("lat", latitude);
        params.put("lng", longitude);
        return params;
    }

     /**
      * Created on first access, so every caller shares the same instance.
      */
     @NonNull
    public MutableLiveData<LocationData> getLocationLiveData() {
        if (locationLiveData == null) {
            locationLiveData = new MutableLiveData<>();
        }
        return locationLiveData;
    }

    @NonNull
    public MutableLiveData<Resource<UpdateConsentResponse, HttpsErrorCodes>> getConsentLiveData() {
        if (consentLiveData == null) {
            consentLiveData = new MutableLiveData<>();
        }
        return consentLiveData;
    }

     /**
      * The observer is attached with observeForever, so it runs for every value until it is
      * removed, whatever the lifecycle. It keeps pickupLocation in step with the pickup that
      * fetchCategories publishes.
      */
     protected void observeLocation() {
        getLocationLiveData().observeForever(new Observer<LocationData>() {
            @Override public void onChanged(@Nullable LocationData location) {
                pickupLocation = location;
            }
        });
    }

    /**
     * Fetches the categories for a pickup (and drop, nearby pickups, sync flag, pickup time and
     * booking mode "NOW"/"LATER"): the pickup is published, and the params go to the repository's
     * own categories request.
     */
    public void fetchCategories(LocationData pickup, List<LocationData> nearbyLocations, LocationData drop,
                                boolean syncEnabled, long pickupTime, String bookingMode) {
        Map<String, Object> params = new HashMap<>();
        // The coordinate keys are added only when the location and its LatLng are both present, so
        // a missing drop leaves out drop_lat and drop_lng entirely.
        if (pickup != null && pickup.getLatLng() != null) {
            params.put("pickup_lat", String.valueOf(pickup.getLatLng().latitude));
            params.put("pickup_lng", String.valueOf(pickup.getLatLng().longitude));
        }
        if (drop != null && drop.getLatLng() != null) {
            params.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
            params.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
        }
        params.put("nearby_pickups", nearbyLocations != null ? nearbyLocations.size() : 0);
        params.put("sync", syncEnabled);
        // The pickup time arrives in milliseconds and is sent as whole seconds, rounded down; for
        // example, 90500 becomes "90".
        params.put("pickup_time", String.valueOf(pickupTime / 1000L));
        params.put("booking_mode", bookingMode);
        // LiveData.setValue must be called on the main thread, so fetchCategories must be called
        // there as well.
        getLocationLiveData().setValue(pickup);
        fetchCategories(params);
    }

    /**
     * The repository's categories request; a repository without one fetches nothing.
     */
    protected void fetchCategories(Map<String, Object> params) {
    }

    public void setAppliedCoupon(final CouponApplyResponse category) {
        this.category = category;
    }


    /**
     * Publishes loading first, then enqueues the request under the tag UPDATE_CONSENT. A success
     * is published only when isNotNegativeClick allows it, while a failure is always published.
     * Each outcome is also tracked with the package id.
     */
    public void updateConsent(final Map<String, Object> params) {
        getConsentLiveData().setValue(Resource.loading());
        NetworkRequest<UpdateConsentResponse, HttpsErrorCodes> request = consentService.postConsent(params);
        // package_id must be a String or absent; when it is absent, the analytics calls receive
        // null.
        final String packageId = (String) params.get("package_id");
        request.enqueue("UPDATE_CONSENT", new ResponseCallback<UpdateConsentResponse, HttpsErrorCodes>() {
            @Override
            public void onSuccess(final UpdateConsentResponse updateConsentResponse) {
                UpsellAnalytics.trackUpdateConsentApi("success",packageId);
                if (isNotNegativeClick(params)) {
                    getConsentLiveData().setValue(Resource.success(updateConsentResponse));
                }
            }

            @Override
            public void onFailure(Throwable throwable,final HttpsErrorCodes httpsErrorCodes) {
                UpsellAnalytics.trackUpdateConsentApi("failure",packageId);
                getConsentLiveData().setValue(Resource.failure(httpsErrorCodes));
            }
        });
    }


}
