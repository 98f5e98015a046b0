/*
 * Abstract base for coupon loaders. It holds the session, service type, category id, optional city
 * override and optional campaign ids that a fetch needs. Subclasses implement reset and
 * fetchCoupons, which publish three campaign lists and an error flag through the LiveData objects
 * passed in, and they can build request parameters with buildQueryParams.
 */
package yoda.rearch.category.core.coupons;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.communication_hub.Campaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import yoda.utils.ObjectsUtils;

abstract class BaseCouponLoader {

    /**
     * Null when the four-argument constructor is used.
     */
    protected final ArrayList<String> campaigns;

    private final CustomerSession customerSession;

    private final String serviceType, cityOverride;

    protected final String categoryId;

    abstract void reset();

    abstract void fetchCoupons(MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> primary,
                               MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> secondary,
                               MutableLiveData<ArrayList<ParsedCampaign<Campaign>>> tertiary,
                               MutableLiveData<Boolean> error);

    /**
     * Returns an empty map when there is no session or no city can be resolved. Otherwise it fills
     * all four keys, so callers see either no parameters or a full set.
     */
    protected HashMap<String, String> buildQueryParams() {
        final HashMap<String, String> params = new HashMap<>();
        if (Objects.nonNull(customerSession)) {
            // A non-empty override wins over the session city; for example, an override of "pune"
            // is sent as "PUNE" whatever the session holds.
            final String city = ObjectsUtils.isNotEmpty(cityOverride) ? cityOverride : customerSession.getCurrentCity();
            if (ObjectsUtils.isNotEmpty(city)) {
                params.put("city", city.toUpperCase());
                params.put("country_code", customerSession.getCountryCode());
                // An empty or null serviceType falls back to "p2p".
                params.put("service_type", ObjectsUtils.isNotEmpty(serviceType) ? serviceType : "p2p");
                params.put("app_version", "7.3.4");
            }
        }
        return params;
    }

    public BaseCouponLoader(CustomerSession customerSession, String serviceType, String categoryId, String cityOverride) {
        // Delegates with a null campaign list.
        this(customerSession, serviceType, categoryId, cityOverride, null);
    }

    public BaseCouponLoader(CustomerSession customerSession, String serviceType, String categoryId, String cityOverride, ArrayList<String> campaigns) {
        this.customerSession = customerSession;
        this.serviceType = serviceType;
        this.categoryId = categoryId;
        this.cityOverride = cityOverride;
        this.campaigns = campaigns;
    }
}
