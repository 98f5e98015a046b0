/*
 * Base view model for the category screen: it keeps lazily created holders for discovery, booking,
 * merchandising, location and selection data, and answers per-category lookups by walking the
 * BookingDetails maps from category entry to pricing and then to fare, footer, route or upsell
 * data. The chosen category id, pickup and drop copies and the timestamp are shared state that
 * refreshCabs, populateBundle and getRightSubText read. bindObservers must run for the pickup,
 * drop and category id copies to be filled, setBookingDetails must run before the booking lookups
 * return anything, and setupRideService must run before sendBundle has an effect. Ride services
 * and payment fetches go through ServicesViewModel, while subclasses supply loading, selection and
 * fare logic.
 */
package yoda.rearch.category.core;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.n;
import android.arch.lifecycle.s;
import android.location.Location;
import android.os.Bundle;

import com.lorvinor.customer.model.DeviceUtils;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.request.CategoryRequest;
import com.lorvinor.customer.ui.zone.ZoneType;

import daltetia.model.CategoryInfo;
import daltetia.model.FeatureItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.location.CurrentLocationProvider;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.CategoryCountData;
import yoda.rearch.category.CategoryNavigator;
import yoda.rearch.core.AppContainer;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.ResultUtils;
import yoda.rearch.core.data.Event;
import yoda.rearch.core.data.Resource;
import yoda.rearch.core.rideservice.RideAllocationService;
import yoda.rearch.core.rideservice.ServicesViewModel;
import yoda.rearch.models.BannerInfo;
import yoda.rearch.models.CabInfo;
import yoda.rearch.models.CategoriesResponse;
import yoda.rearch.models.CategoryBundleData;
import yoda.rearch.models.CategoryDescription;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CategoryItem;
import yoda.rearch.models.CategoryListData;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.CityInfo;
import yoda.rearch.models.DiscoveryCategoryEta;
import yoda.rearch.models.DiscoveryCta;
import yoda.rearch.models.DiscoveryData;
import yoda.rearch.models.MerchandisingFeature;
import yoda.rearch.models.MerchandisingResponse;
import yoda.rearch.models.booking.BookingDetails;
import yoda.rearch.models.booking.CategoryEntry;
import yoda.rearch.models.booking.CategoryPricing;
import yoda.rearch.models.booking.CouponInfo;
import yoda.rearch.models.booking.FareBreakUp;
import yoda.rearch.models.booking.FareInfo;
import yoda.rearch.models.booking.FooterInfo;
import yoda.rearch.models.booking.PassInfo;
import yoda.rearch.models.booking.RouteMetadata;
import yoda.rearch.models.booking.UpsellInfo;
import yoda.rearch.models.booking.UpsellMetadata;
import yoda.rearch.payment.PaymentHelper;
import yoda.utils.ObjectUtils;

/**
 * can be considered as base api specific functions.
 */
public abstract class BaseCategoryViewModel extends OlaViewModel {

    /**
     * Pickup time; populateBundle writes it divided by 1000 as PICKUP_TIME, and getRightSubText
     * only uses the selected card's text while it is 0.
     */
    protected long timestamp;
    /**
     * Null until setupRideService runs with a non-null id; sendBundle does nothing while it is
     * null.
     */
    protected RideAllocationService rideServiceHandler;
    public boolean ready = true;
    public boolean visible = true;
    private n<CategoryBundleData> categoryBundleLiveData;
    private n<CategoriesResponse> discoveryResponse;
    n<CityInfo> merchandisingLiveData;
    private n<List<CabInfo>> categoryListData;
    private n<CategoryListData> categoryInfoData;
    n<MerchandisingResponse> merchandisingData;
    private n<Event<CategoryCountData>> resultData;
    private n<Bundle> bundleData;
    private n<Integer> pageIndex;
    private n<Event<RouteMetadata>> fareData;
    private CategoryPresenter categoryPresenter;
    private n<String> stringLiveData;
    private n<Boolean> boolLiveData;
    private n<Event<ArrayList<CategoryInfo>>> categoryResultData;
    private n<Integer> intData;
    private n<Boolean> boolData;
    private n<String> categoryNameData;
    private n<BookingDetails> categoryMetadataData;
    n<HashMap<String, CategoryMetadata>> categoryMetadata;
    private n<HttpsErrorCodes> httpsErrorCodes = new n<>();
    private n<Boolean> pendingFlag;
    protected boolean refreshNeeded;
    /**
     * Category id taken from getCategoryNameData() through setCabCategoryId; it chooses which cab
     * id list refreshCabs reads and is written to the bundle as category_id.
     */
    private String cabCategoryId;
    /**
     * Built from getDiscoveryResponse() and CategoriesResponse::getDiscoveryData through s.a.
     * Calling the lazy getter in a field initialiser creates discoveryResponse before the
     * constructor body runs, and since that field has no initialiser of its own it is not
     * overwritten afterwards.
     */
    private LiveData<DiscoveryData> discoveryLiveData = s.a(getDiscoveryResponse(), CategoriesResponse::getDiscoveryData);
    /**
     * Plain copies of the latest pickup and drop values, filled by setPickupLocation and
     * setDropLocation once bindObservers has passed them to the holders; populateBundle reads
     * these copies, so they stay null until then.
     */
    private LocationData pickupLocationData;
    private LocationData dropLocationData;
    private String categoryName;
    private n<daltetia.search.booking.SearchBookingModel.SearchBookingInfo> searchBookingInfo;
    private n<LocationData> pickupLocation;
    private n<LocationData> dropLocation;
    protected n<Boolean> liveDataFlag;
    protected ServicesViewModel servicesViewModel;

    /**
     * liveDataFlag is created before getLiveDataFlag() is called so that setUpsellEnabled is
     * passed to a() on this exact instance; bindObservers later swaps in another instance.
     */
    public BaseCategoryViewModel(CategoryPresenter categoryPresenter, ServicesViewModel viewModel) {
        this.stringLiveData = new n<String>() {
        };
        this.liveDataFlag = new n<>();
        this.categoryPresenter = categoryPresenter;
        this.servicesViewModel = viewModel;
        customerSession =
                AppContainer.getInstance().getSessionData().a();
        getLiveDataFlag().a(this, this::setUpsellEnabled);

    }

    public n<Bundle> getBundleData() {
        if (bundleData == null) {
            bundleData = new n<>();
        }
        return bundleData;
    }

    public n<CategoryBundleData> getCategoryBundleLiveData() {
        if (categoryBundleLiveData == null) {
            categoryBundleLiveData = new n<>();
        }
        return categoryBundleLiveData;
    }

    /**
     * A null flag counts as false, so upsell becomes disabled rather than keeping its default of
     * true.
     */
    private void setUpsellEnabled(Boolean bool) {
        upsellEnabled = bool == null ? false : bool;
    }

    /**
     * Replaces liveDataFlag with a fresh holder, so setUpsellEnabled from the constructor stays
     * with the old instance and only setUpsellFlag goes to the one getLiveDataFlag() now returns.
     * It also reloads the session and hands the pickup, drop and category id setters to their
     * holders, which populateBundle and refreshCabs rely on.
     */
    public void bindObservers() {
        liveDataFlag = new n<>();
        customerSession =
                AppContainer.getInstance().getSessionData().a();
        getLiveDataFlag().a(this, this::setUpsellFlag);
        getPickupLocation().a(this, this::setPickupLocation);
        getDropLocation().a(this, this::setDropLocation);
        getCategoryNameData().a(this, this::setCabCategoryId);
    }

    private void setUpsellFlag(Boolean flag) {
        upsellEnabled = flag == null ? false : flag;
    }

    private void setPickupLocation(LocationData pickupLocation) {
        pickupLocationData = pickupLocation;
    }

    private void setDropLocation(LocationData dropLocation) {
        dropLocationData = dropLocation;
    }

    /**
     * Rebuilds the cab list right away so the list matches the newly chosen category.
     */
    private void setCabCategoryId(String cabCategoryId) {
        this.cabCategoryId = cabCategoryId;
        refreshCabs();
    }

    protected CustomerSession customerSession;
    protected List<String> cabIds = new ArrayList<>();


    public abstract boolean hasCategories();

    public abstract void onStateChanged(boolean state);

    public abstract void loadCategories();

    public n<daltetia.search.booking.SearchBookingModel.SearchBookingInfo> getSearchBookingInfo() {
        if (searchBookingInfo == null) {
            searchBookingInfo = new n<>();
        }
        return searchBookingInfo;
    }

    public n<CategoriesResponse> getDiscoveryResponse() {
        if (discoveryResponse == null) {
            discoveryResponse = new n<>();
        }
        return discoveryResponse;
    }

    public n<CityInfo> getMerchandisingLiveData() {
        if (merchandisingLiveData == null) {
            merchandisingLiveData = new n<>();
        }
        return merchandisingLiveData;
    }

    public n<HashMap<String, CategoryMetadata>> getCategoryMetadata() {
        if (categoryMetadata == null) {
            categoryMetadata = new n<>();
        }
        return categoryMetadata;
    }

    public n<Boolean> getBoolLiveData() {
        if (boolLiveData == null) {
            boolLiveData = new n<>();
        }
        return boolLiveData;
    }

    public n<Event<ArrayList<CategoryInfo>>> getCategoryResultData() {
        if (categoryResultData == null) {
            categoryResultData = new n<>();
        }
        return categoryResultData;
    }

    public n<String> getCategoryNameData() {
        if (categoryNameData == null) {
            categoryNameData = new n<>();
        }
        return categoryNameData;
    }

    public n<Integer> getIntData() {
        if (intData == null) {
            intData = new n<>();
        }
        return intData;
    }

    public n<Boolean> getBoolData() {
        if (boolData == null) {
            boolData = new n<>();
        }
        return boolData;
    }

    public n<BookingDetails> getCategoryMetadataData() {
        if (categoryMetadataData == null) {
            categoryMetadataData = new n<>();
        }
        return categoryMetadataData;
    }

    public LiveData<HttpsErrorCodes> getHttpsErrorCodes() {
        return httpsErrorCodes;
    }


    /**
     * Passes the code and then null to b() on the same holder, in that order.
     */
    protected void postHttpsErrorCodes(HttpsErrorCodes httpsErrorCodes) {
        this.httpsErrorCodes.b(httpsErrorCodes);
        this.httpsErrorCodes.b((HttpsErrorCodes) null);
    }

    public LiveData<DiscoveryData> getDiscoveryLiveData() {
        return discoveryLiveData;
    }

    public n<LocationData> getPickupLocation() {
        if (pickupLocation == null) {
            pickupLocation = new n<>();
        }
        return pickupLocation;
    }

    public n<LocationData> getDropLocation() {
        if (dropLocation == null) {
            dropLocation = new n<>();
        }
        return dropLocation;
    }

    public n<List<CabInfo>> getCategoryListData() {
        if (categoryListData == null) {
            categoryListData = new n<>();
        }
        return categoryListData;
    }

    public n<CategoryListData> getCategoryInfoData() {
        if (categoryInfoData == null) {
            categoryInfoData = new n<>();
        }
        return categoryInfoData;
    }

    public n<Event<CategoryCountData>> getResultData() {
        if (resultData == null) {
            resultData = new n<>();
        }
        return resultData;
    }

    public n<Event<RouteMetadata>> getFareData() {
        if (fareData == null) {
            fareData = new n<>();
        }
        return fareData;
    }

    public n<MerchandisingResponse> getMerchandisingData() {
        if (merchandisingData == null) {
            merchandisingData = new n<>();
        }
        return merchandisingData;
    }

    public Location getCurrentLocation() {
        return CurrentLocationProvider.INSTANCE.currentLocation().a();
    }

    /**
     * Does nothing when getDiscoveryLiveData().a() is null. Otherwise it looks up the id list for
     * cabCategoryId in the discovery cab ids, keeps each id that has a CabInfo in the cab data map
     * in list order, and hands that list on; ids without a CabInfo are dropped. Example: ids
     * {"mini": ["c1", "c2"]} with data only for c1 gives [c1]. A missing id map or no list for the
     * category hands on null instead of an empty list. The local cabIds hides the field of the
     * same name.
     */
    public void refreshCabs() {
        DiscoveryData discoveryData = getDiscoveryLiveData().a();
        if (discoveryData != null) {
            Map<String, CabInfo> cabInfos = discoveryData.getCabsData();
            Map<String, List<String>> cabIds = discoveryData.getCabIds();
            List<CabInfo> cabInfoData = new ArrayList<>();
            if (cabIds != null && cabIds.get(cabCategoryId) != null) {
                for (String cabId : cabIds.get(cabCategoryId)) {
                    if (cabInfos != null && cabInfos.get(cabId) != null) {
                        cabInfoData.add(cabInfos.get(cabId));
                    }
                }
                getCategoryListData().b(cabInfoData);
            } else {
                getCategoryListData().b((List<CabInfo>) null);
            }
        }
    }

    /**
     * Null when there are no booking details, no entry for categoryId, or the entry's pricing() is
     * null.
     */
    public CategoryPricing getPricing(String categoryId) {
        CategoryEntry categoryEntry = getCategoryEntry(categoryId);
        if (categoryEntry != null) {
            return categoryEntry.pricing();
        } else {
            return null;
        }
    }

    /**
     * The footer map is keyed by getFooterKey, so for "share" this reads the "seat1" entry and for
     * any other id the "default" entry; null if any level is missing.
     */
    public FooterInfo getFooterData(String catId) {
        CategoryPricing pricing = getPricing(catId);
        if (pricing != null) {
            HashMap<String, FooterInfo> footers = pricing.footerData();
            if (footers != null) {
                return footers.get(getFooterKey(catId));
            }
        }
        return null;
    }


    /**
     * Runs two lookups: the category's upsell id from its CategoryEntry, then that id in the
     * booking details' upsellMetadata map. Null if the category has no upsell id or the map has no
     * entry for it.
     */
    public UpsellMetadata getUpsellMetadata(String catId) {
        String key = getUpsellId(catId);
        if (key != null) {
            BookingDetails bookingDetails = getCategoryMetadataData().a();
            if (bookingDetails != null && bookingDetails.upsellMetadata() != null) {
                HashMap<String, UpsellMetadata> metadataHashMap = bookingDetails.upsellMetadata();
                if (metadataHashMap != null && metadataHashMap.get(key) != null) {
                    return metadataHashMap.get(key);
                }
            }
        }
        return null;
    }

    /**
     * Null when the category has no entry or its entry has no upsell info.
     */
    public String getUpsellType(String categoryId) {
        CategoryEntry categoryEntry = getCategoryEntry(categoryId);
        if (categoryEntry != null) {
            UpsellInfo upsellInfo = categoryEntry.upsell();
            return upsellInfo != null ? upsellInfo.upSellType() : null;
        }
        return null;
    }

    private String getUpsellId(String categoryId) {
        CategoryEntry categoryEntry = getCategoryEntry(categoryId);
        if (categoryEntry != null) {
            UpsellInfo upsellInfo = categoryEntry.upsell();
            return upsellInfo != null ? upsellInfo.upSellId() : null;
        }
        return null;
    }

    /**
     * Walks the category map values and returns the first coupon code that passes
     * ObjectUtils.isValid and whose type equals "manual" ignoring case. The map is a HashMap, so
     * when several categories carry different manual codes, which one is returned follows its
     * iteration order. Null when none qualifies.
     */
    public String getCouponCode() {
        BookingDetails bookingDetails = getCategoryMetadataData().a();
        if (bookingDetails != null) {
            HashMap<String, CategoryEntry> hashMap = bookingDetails.categoryMap();
            if (hashMap != null) {
                for (CategoryEntry categoryEntry : hashMap.values()) {
                    CategoryPricing pricing = categoryEntry.pricing();
                    if (pricing != null) {
                        CouponInfo couponInfo = pricing.coupon();
                        if (couponInfo != null && ObjectUtils.isValid(couponInfo.code()) && "manual".equalsIgnoreCase(couponInfo.type())) {
                            return couponInfo.code();
                        }
                    }
                }
            }
        }
        return null;
    }

    protected String getFirstId(List<String> ids) {
        // An empty or null list falls back to "BOOK" rather than returning null.
        return ids != null && ids.size() > 0 ? ids.get(0) : "BOOK";
    }

    public abstract void clearCategories();

    /**
     * Null for missing booking details, a missing category map, or no entry for catId; a null
     * catId is an ordinary HashMap lookup and also gives null.
     */
    public CategoryEntry getCategoryEntry(String catId) {
        BookingDetails bookingDetails = getCategoryMetadataData().a();
        if (bookingDetails != null && bookingDetails.categoryMap() != null) {
            HashMap<String, CategoryEntry> hashMap = bookingDetails.categoryMap();
            if (hashMap != null && hashMap.get(catId) != null) {
                return hashMap.get(catId);
            }
        }
        return null;
    }

    public PassInfo getCategoryTags(String id) {
        CategoryEntry categoryEntry = getCategoryEntry(id);
        if (categoryEntry != null) {
            return categoryEntry.tags();
        }
        return null;
    }

    public abstract FareBreakUp getAlternateFareBreakUp(String id);

    public abstract void onAllocationChanged(String id, boolean allocated);

    public abstract FareBreakUp getFareBreakUp(String id);

    public abstract void selectCategory(int position, boolean toInitialPrice);

    public abstract void refreshCategories();

    /**
     * Publishes two empty DEFAULT-card CategoryInfo items wrapped in one Event, standing in for
     * cards until real categories arrive.
     */
    public void showPlaceholders() {
        ArrayList<CategoryInfo> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            CategoryInfo catInfo = new CategoryInfo();
            catInfo.cardType = daltetia.card.CardType.DEFAULT;
            list.add(catInfo);
        }
        getCategoryResultData().b(new Event<>(list));
    }

    /**
     * Header rows are marked disabled and carry the group id and title; they hold no category data
     * of their own.
     */
    protected CategoryInfo createHeader(String groupTitle, String groupId) {
        CategoryInfo category = new CategoryInfo();
        category.groupId = groupId;
        category.groupHeader = groupTitle;
        category.cardType = daltetia.card.CardType.HEADER;
        category.isDisabled = true;
        return category;
    }

    public abstract BannerInfo getBannerInfo();

    /**
     * Keeps items whose id matches key ignoring case, in list order, and always returns a new
     * list, which is empty when the input fails ObjectUtils.isValid. A null key matches nothing,
     * and an item with a null id would throw.
     */
    protected List<CategoryItem> filterCategories(String key, List<CategoryItem> list) {
        List<CategoryItem> categoryItems = new ArrayList<>();
        if (ObjectUtils.isValid(list)) {
            for (CategoryItem item : list) {
                if (item.getId().equalsIgnoreCase(key)) {
                    categoryItems.add(item);
                }
            }
        }
        return categoryItems;
    }

    public abstract void resetSelection();

    /**
     * Starts from the empty string and only replaces it when getDiscoveryResponse().a() and data
     * are both non-null and data has an ETA entry for key, so callers get "" rather than null for
     * unknown keys.
     */
    protected String getDisplayEta(String key, DiscoveryData data) {
        String eta = "";
        if (getDiscoveryResponse().a() != null && data != null) {
            Map<String, DiscoveryCategoryEta> discoveryCategoryEta = data.getDiscoveryCategoryEta();
            if (discoveryCategoryEta != null && discoveryCategoryEta.get(key) != null) {
                eta = discoveryCategoryEta.get(key).getDisplayEta();
            }
        }
        return eta;
    }

    protected DiscoveryCta getCta(String key, Map<String, DiscoveryCta> data) {
        DiscoveryCta cta = null;
        if (data != null && data.get(key) != null) {
            cta = data.get(key);
        }
        return cta;
    }

    @Override
    public void b() {
        super.b();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Starts as true; the setters passed to liveDataFlag overwrite it and map a null flag to
     * false.
     */
    private boolean upsellEnabled = true;

    public boolean isUpsellEnabled() {
        return upsellEnabled;
    }

    public abstract void fetchCategories();

    public n<Boolean> getLiveDataFlag() {
        if (liveDataFlag == null) {
            liveDataFlag = new n<>();
        }
        return liveDataFlag;
    }

    public n<String> getStringLiveData() {
        return stringLiveData;
    }

    /**
     * Chooses which entry of the per-category fare and footer maps applies: "share", in any case,
     * maps to "seat1", everything else to "default". categoryId must be non-null because
     * equalsIgnoreCase is called on it.
     */
    protected String getFooterKey(String categoryId) {
        return categoryId.equalsIgnoreCase("share") ? "seat1" : "default";
    }

    /**
     * Reads the same map key as getFooterData, but from the pricing's fare map; null when pricing,
     * the map or the keyed entry is missing.
     */
    public FareInfo getFareInfo(String categoryId) {
        CategoryPricing pricing = getPricing(categoryId);
        if (pricing != null) {
            HashMap<String, FareInfo> footers = pricing.fare();
            if (footers != null && footers.get(getFooterKey(categoryId)) != null) {
                return footers.get(getFooterKey(categoryId));
            }
        }
        return null;
    }

    /**
     * Pricing holds only a route id; the RouteMetadata itself lives in the booking details'
     * routeMetadata map. A route id that fails ObjectUtils.isValid, or one with no map entry,
     * gives null.
     */
    public RouteMetadata getRouteMetadata(String categoryId) {
        CategoryPricing pricing = getPricing(categoryId);
        if (pricing != null && ObjectUtils.isValid(pricing.routeId())) {
            BookingDetails details = getCategoryMetadataData().a();
            if (details != null) {
                HashMap<String, RouteMetadata> hashMap = details.routeMetadata();
                if (hashMap != null && hashMap.get(pricing.routeId()) != null) {
                    return hashMap.get(pricing.routeId());
                }
            }
        }
        return null;
    }

    /**
     * A non-null route is only published when it differs, by equals, from the content of the
     * current fare event, so repeated calls with the same route send nothing new. Null is always
     * published as an Event wrapping null.
     */
    public void setRouteMetadata(RouteMetadata metadata) {
        if (metadata != null && !isSameRoute(metadata)) {
            getFareData().b(new Event<>(metadata));
        } else if (metadata == null) {
            getFareData().b(new Event<>(null));
        }
    }

    /**
     * Compares against the content returned by peekContent(); with no current event the route
     * counts as new.
     */
    private boolean isSameRoute(RouteMetadata newData) {
        Event<RouteMetadata> event = getFareData().a();
        if (event != null) {
            RouteMetadata oldData = event.peekContent();
            return newData.equals(oldData);
        }
        return false;
    }

    /**
     * Does nothing unless a pickup copy is present. Pickup address and coordinates are always
     * written, drop fields only when the drop copy and its LatLng are both present, and the city
     * only when a session exists. The filled bundle is then handed to getBundleData().b, so the
     * same object is both changed in place and passed on.
     */
    public void populateBundle(Bundle bundle) {
        if (pickupLocationData != null) {
            LocationData pickup = pickupLocationData;
            bundle.putString("confirmation_address", pickup.getAddress());
            bundle.putDouble("confirmation_latitude", pickup.getLatLng().latitude);
            bundle.putDouble("confirmation_longitude", pickup.getLatLng().longitude);
            if (dropLocationData != null && dropLocationData.getLatLng() != null) {
                bundle.putString("confirmation_drop_address", dropLocationData.getAddress());
                bundle.putDouble("confirmation_drop_latitude", dropLocationData.getLatLng().latitude);
                bundle.putDouble("confirmation_drop_longitude", dropLocationData.getLatLng().longitude);
            }
            if (customerSession != null) {
                bundle.putString("CITY_NAME", customerSession.getCurrentCity());

            }
            bundle.putString("category_id", cabCategoryId);
            bundle.putString("category_name", categoryName);
            // Integer division truncates the timestamp, for example 1500999 becomes "1500".
            bundle.putString("PICKUP_TIME", String.valueOf(timestamp / 1000));
            bundle.putBoolean("CONFIRMATION", true);
            // The metadata HashMap is stored as a Serializable and may be null if
            // getCategoryMetadata() holds nothing.
            bundle.putSerializable("category_metadata", (Serializable) getCategoryMetadata().a());
            getBundleData().b(bundle);
        }
    }

    public n<Integer> getPageIndex() {
        if (pageIndex == null) {
            pageIndex = new n<>();
        }
        return pageIndex;
    }

    public CategoryDescription getMerchandisingEntry(String categoryId) {
        MerchandisingResponse response = getMerchandisingData().a();
        if (response != null) {
            HashMap<String, CategoryDescription> data = response.getMerchandisingData();
            if (data != null) {
                return data.get(categoryId);
            }
        }
        return null;
    }

    /**
     * Turns each merchandising feature of the category into a FeatureItem with its full icon URL
     * and text, keeping the order of the features. Returns an empty list, never null, when the
     * category has no valid description or no valid features.
     */
    protected ArrayList<FeatureItem> getMerchandisingFeatures(String categoryId) {
        CategoryDescription description = getMerchandisingEntry(categoryId);
        ArrayList<FeatureItem> featuresList = new ArrayList<>();
        if (ObjectUtils.isValid(description)) {
            ArrayList<MerchandisingFeature> features = description.features();
            if (ObjectUtils.isValid(features)) {
                for (MerchandisingFeature feature : features) {
                    FeatureItem item =
                            new FeatureItem(buildIconUrl(getImageBaseUrl(), feature.iconUrl()), feature.text());
                    featuresList.add(item);
                }
            }
        }
        return featuresList;
    }

    /**
     * Joins base, device density, "/" and icon with no separator between base and density, so the
     * base must end with its own separator. Example: base "icons/", density D and icon "car.png"
     * give "icons/D/car.png". Null if either part fails ObjectUtils.isValid.
     */
    private String buildIconUrl(String baseUrl, String iconUrl) {
        return (ObjectUtils.isValid(baseUrl) && ObjectUtils.isValid(iconUrl))
                ? new StringBuilder(baseUrl).append(DeviceUtils.getDeviceDensity()).append("/").append(iconUrl).toString() : null;
    }

    /**
     * Every booking lookup here (pricing, footer, fare, route, upsell, coupon, tags) reads the
     * value set through this holder, so they all return null until it is called.
     */
    public void setBookingDetails(BookingDetails bookingDetails) {
        getCategoryMetadataData().b(bookingDetails);
    }

    public n<Boolean> getPendingFlag() {
        if (pendingFlag == null) {
            pendingFlag = new n<>();
        }
        return pendingFlag;
    }

    public String getImageBaseUrl() {
        MerchandisingResponse response = getMerchandisingData().a();
        if (response != null) {
            return response.imageBaseUrl();
        }
        return null;
    }

    /**
     * Counts groups whose isValid() is true; the list itself must be non-null.
     */
    protected int countValid(ArrayList<CategoryGroup> categoryGroups) {
        int i = 0;
        for (CategoryGroup item : categoryGroups) {
            if (item.isValid()) {
                i++;
            }
        }
        return i;
    }

    public final void handleBanner(BannerInfo bannerInfo) {
        categoryPresenter.showBanner(bannerInfo);
    }

    public void sendBundle(Bundle bundle) {
        if (rideServiceHandler != null) {
            rideServiceHandler.handleBundle(bundle);
        }
    }

    /**
     * initRideService runs before getRideService for the same id; a null id leaves the current
     * handler unchanged.
     */
    protected void setupRideService(String catId) {
        if (catId != null) {
            servicesViewModel.initRideService(catId);
            rideServiceHandler =
                    servicesViewModel.getRideService(catId);
        }
    }

    /**
     * Only fetches payment details when the requested status differs from the session's current
     * one, using the pickup from ServicesViewModel. The session is updated later by
     * handleGpayResponse, not here, so until a response arrives repeated calls with the same
     * status fetch again.
     */
    public void checkGpayStatus(boolean status) {
        if (customerSession != null && servicesViewModel != null) {
            boolean currentStatus = customerSession.isGpayAvailable();
            if (status != currentStatus) {
                ResultUtils.observe(
                        servicesViewModel.getPaymentRepository().fetchPaymentDetails(
                                servicesViewModel.getPickupLocation().a(), status),
                        data -> handleGpayResponse(status, data));
            }
        }
    }

    /**
     * Only SUCCESS and CACHED responses with non-null data update the session, storing both the
     * requested status and the payment response; any other status leaves the session unchanged.
     */
    private void handleGpayResponse(boolean status, Resource data) {
        if (customerSession != null) {
            switch (data.status) {
                case "SUCCESS":
                case "CACHED":
                    if (data.getData() != null) {
                        PaymentResponse paymentResponse = (PaymentResponse) data.getData();
                        if (paymentResponse != null) {
                            customerSession.setGpayAvailable(status);
                            customerSession.setPaymentDetails(paymentResponse);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setCategoryName(String name) {
        categoryName = name;
    }

    public CategoryNavigator getNavigator() {
        return categoryPresenter.navigator;
    }

    /**
     * Dereferences getCategoryInfoData().a() without a null check, so callers need category info
     * to be present. Returns the first item whose catId matches the stored category name data
     * ignoring case, or null when nothing matches or no name is stored.
     */
    protected CategoryInfo getSelectedCategory() {
        List<CategoryInfo> items = getCategoryInfoData().a().categoryList;
        if (items != null && items.size() > 0) {
            for (CategoryInfo info : items) {
                if (getCategoryNameData().a() != null && getCategoryNameData().a().equalsIgnoreCase(info.catId)) {
                    return info;
                }
            }
        }
        return null;
    }

    protected boolean isCorporate() {
        return "corporate".equalsIgnoreCase(servicesViewModel.getProfileType());
    }

    protected Map<String, String> getPaymentParams(PaymentHelper helper) {
        return helper != null ? helper.getParams() : null;
    }

    /**
     * Returns "0" unless the timestamp is 0 and the selected category has a right sub text that
     * passes ObjectUtils.isValid and is not "no cabs" ignoring case.
     */
    protected String getRightSubText() {
        CategoryInfo info = getSelectedCategory();
        String text = "0";
        if (timestamp == 0 && info != null) {
            String rightSubText = info.rightSubText;
            if (ObjectUtils.isValid(rightSubText) && !rightSubText.equalsIgnoreCase("no cabs")) {
                text = rightSubText;
            }
        }
        return text;
    }


    /**
     * Zone fields are only set when a pickup is present, and zonal is true only for a ZONE_POINT
     * type; a pickup with a null type would throw. Without a pickup the builder's defaults are
     * used.
     */
    protected CategoryRequest buildRequest() {
        CategoryRequest.Builder builder = new CategoryRequest.Builder();
        LocationData locationData = getPickupLocation().a();
        if (locationData != null) {
            builder.zoneId(locationData.zoneId);
            builder.selectedZonePointId(locationData.zonePointId);
            builder.selectedIndex(locationData.zonePointIndex);
            builder.zonal(locationData.type.equals(ZoneType.ZONE_POINT));
        }
        return builder.build();
    }
}
