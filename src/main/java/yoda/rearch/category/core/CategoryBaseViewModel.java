/*
 * Abstract base for a ride-category screen's view model. It keeps the screen's state in many
 * LiveData holders, most created lazily, and answers lookups against the latest pricing response:
 * per-category pricing, fares, upsells, blocker sheets, banners and route metadata. It does the
 * same against the discovery response for cabs and ETAs per category. observeViewModel ties it to
 * the shared RideServiceViewModel and to its own location, category-id and coin switch live data,
 * copying values into plain fields that fillState later packs into a Bundle for the allocation
 * repository or the coupon sheet. Upsell actions arrive as a payload map on the ride state's extra
 * params, and it also fetches campaigns and reports a campaign view.
 */
package yoda.rearch.category.core;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.gson.Gson;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.communicationhub.database.reader.CampaignListCallback;
import com.lorvinor.communicationhub.interfaces.BooleanCallback;
import com.lorvinor.communicationhub.models.CampaignQuery;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.composeui.models.CoinBurnData;
import com.lorvinor.composeui.models.CoinBurnModel;
import com.lorvinor.composeui.models.RawSpannableInfo;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.cabcategory.CategoryType;
import daltetia.cabcategory.CategoryUtils;
import daltetia.confirmation.BookingCtaFactory;
import daltetia.confirmation.BookingCtaFactory.Companion.TemplateType;
import daltetia.model.CategoryInfo;
import daltetia.model.HeaderInfo;
import daltetia.model.OptionModel;
import daltetia.search.booking.BookingSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import yoda.location.LocationTracker;
import yoda.extensions.CoroutineExtensions;
import yoda.rearch.CategoryListSize;
import yoda.rearch.category.CategoryAnalytics;
import yoda.rearch.category.core.ui.upsell.UpSellBottomSheetLauncher;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.rideservice.BaseAllocationRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.rearch.feed.impression.ScrollViewImpressionHandler;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CabCategoryModel;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.ConfigurationResponseKt;
import yoda.rearch.models.DiscoveryCategoryCta;
import yoda.rearch.models.CabAvailabilityResponse;
import yoda.rearch.models.CategoryEta;
import yoda.rearch.models.CategoryFeatureSummaryConfig;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.CategoryHeaderInfo;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.DiscoveryCabsData;
import yoda.rearch.models.Discovery;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.GenericSpanDataKt;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.MerchandisingData;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.Coupon2;
import yoda.rearch.models.pricing.DisclaimerInfoSection;
import yoda.rearch.models.pricing.FareBreakUp;
import yoda.rearch.models.pricing.FooterData;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingNudge;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.pricing.RouteMetadata;
import yoda.rearch.models.pricing.Tags;
import yoda.rearch.models.pricing.UpSell;
import yoda.rearch.models.pricing.UpSellBottomSheetData;
import yoda.rearch.models.pricing.UpSellMetadata;
import yoda.rearch.models.pricing.UpSellSubscriptionData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.models.uidto.category.CategoryDetails;
import yoda.rearch.models.uidto.category.TopBannerComposeData;
import yoda.rearch.navigation.core.NavigationController;
import yoda.rearch.payment.PaymentManager;
import yoda.rearch.upsell.UpsellAnalytics;
import yoda.utils.ObjectsUtils;

/**
 * The instance itself is passed as the lifecycle owner to every observe(this, ...) call below, so
 * those observers live and stop with this owner's lifecycle. Subclasses supply refresh, loading,
 * coupon and fare-breakup behaviour through the abstract methods at the end.
 */
public abstract class CategoryBaseViewModel extends OlaViewModel {

    public double fareMultiplier;
    private MutableLiveData<String> packageIdLive;
    private MutableLiveData<Boolean> pricingReady;
    private MutableLiveData<LocationData> pickupLocationLive;
    private MutableLiveData<Integer> countLive;
    private MutableLiveData<LocationData> dropLocationLive;
    private MutableLiveData<Integer> pageLive;
    private MutableLiveData<Campaign> campaignLive;
    private MutableLiveData<List<DiscoveryCabsData>> cabsLive;
    /**
     * Written by setPackageId. handlePackageResult sets it to "" on a negative upsell click or
     * when the payload has no package id.
     */
    public String packageId;
    public String upsellType;
    public String pendingUpsellType;
    private MutableLiveData<Boolean> pendingBlockerLive;
    public String selectedCouponCode;
    private MutableLiveData<Event<RouteMetadata>> routeMetadataLive;
    private MutableLiveData<Event<ArrayList<CategoryInfo>>> categoryInfoLive;
    private MutableLiveData<PricingResponseData> pricingDataLive;
    /**
     * Read through getCategoryMetadataLive, which creates it on first use. fillState serialises
     * its current value, possibly null, under "category_metadata".
     */
    MutableLiveData<HashMap<String, CategoryMetadata>> categoryMetadata;
    MutableLiveData<HashMap<String, BookingBlockerSheetData>> blockerSheets;
    MutableLiveData<MerchandisingCategoryData> categoryConfig;
    private MutableLiveData<Boolean> pickupReady;
    MutableLiveData<List<HashMap<String, BookingBlockerSheetData>>> blockerSheetList;
    MutableLiveData<PickupCity> tripState;
    MutableLiveData<Event<Boolean>> gateStatus;
    MutableLiveData<HashMap<String, String>> cityParams;
    MutableLiveData<LocationData> locationLive;
    /**
     * A copy of pickupLocationLive's value, kept only by the observer that observeViewModel
     * registers. Until that method runs this stays null and fillState writes nothing.
     */
    private LocationData pickupLocation;
    protected boolean isReady;
    private MutableLiveData<TopBannerComposeData> spanDataLive;
    private MutableLiveData<Event<CategoryListSize>> categoryListSizeLive;
    /**
     * A copy of dropLocationLive's value, kept the same way as pickupLocation. fillState adds drop
     * fields only when it and its coordinates are non-null.
     */
    private LocationData dropLocation;
    private MutableLiveData<Boolean> categoryEnabled;
    private MutableLiveData<Bundle> bundleLive;
    private MutableLiveData<CoinBurnData> coinBurnLive;
    public boolean isEnabled = true;
    public boolean disableConsentCall;
    public boolean pendingForcePayment;
    public boolean expandedByDefault;
    public boolean listExpanded;
    public boolean showRoute;
    public boolean isViewportMaximized;
    /**
     * Zero makes getCategorySubText use the selected card's subtext. fillState writes it divided
     * by 1000, so 90000 becomes "90".
     */
    protected long pickupTime;
    private String categoryName;
    /**
     * Null until selectRideCategory sets it; updateAllocationBundle does nothing while it is null.
     */
    protected BaseAllocationRepository allocationRepository;
    protected RideServiceViewModel rideState;
    private MutableLiveData<String> upsellTypeLive;
    /**
     * Taken from BookingRepository's details live data at construction and again in
     * observeViewModel. It may be null, so every use here checks it, except trackCampaignView,
     * which takes its own non-null parameter.
     */
    protected CustomerSession customerSession;
    /**
     * Mirrors categoryIdLive through setCategoryId. The upsell helpers and fillState read this
     * field, not the live data.
     */
    private String categoryId;
    public CategoryAnalytics analytics;
    private MutableLiveData<String> categoryIdLive;
    /**
     * Created eagerly, unlike the lazily built holders above, so getErrorCodes never returns null.
     */
    private MutableLiveData<HttpsErrorCodes> errorCodesLive = new MutableLiveData<>();
    private MutableLiveData<HttpsErrorCodes.FareExpirySheet> fareExpirySheetLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> blockerShown;
    private MutableLiveData<Boolean> loaderLive;
    private MutableLiveData<Boolean> ctaEnabledLive;
    private MutableLiveData<Event<Boolean>> consentLive;
    private MutableLiveData<BookingSearchBar.RideType> searchBarData;
    private MutableLiveData<Integer> retryCountLive;
    private MutableLiveData<String> cityLive;
    private MutableLiveData<CabCategoryModel> cabCategoryLive;
    private MutableLiveData<CabAvailabilityResponse> discoveryLive;
    private MutableLiveData<ZoneConfig> alertLive;
    private NavigationController navigator;
    private ConsentViewModel repository;
    /**
     * The constructor and observeViewModel each assign a new instance. An observer added to an
     * earlier instance keeps watching that instance and not the current one.
     */
    protected MutableLiveData<Boolean> pricingCallLive;
    public boolean isValidCab = true;
    /**
     * True until a pricingCallLive observer receives a value; a null value then turns it false.
     */
    private boolean isSyncEnabled = true;
    /**
     * Set after the first successful trackCampaignView, so each instance reports a campaign view
     * at most once.
     */
    private boolean campaignShown = false;
    /**
     * Filled by filterCategories only when it matches the "book_any" id; otherwise it stays null
     * and fillState writes a null list.
     */
    private List<String> bookAnyCategories = null;
    protected List<String> categoryIds = new ArrayList<>();
    public CoinBurnModel coinBurn = new CoinBurnModel();
    /**
     * A Transformations.map over discoveryLive. The mapped value is only updated while it has an
     * active observer, so getValue can lag the response if nothing observes it. Field initialisers
     * run before the constructor body, and getDiscoveryLive creates the source on demand.
     */
    private LiveData<Discovery> discoveryDataSource = Transformations.map(getDiscoveryLive(), CabAvailabilityResponse::getDiscoveryData);
    /**
     * Starts at 3, and each coin update with text adds 3 before use, so the first CoinBurnData
     * gets 6 and the next gets 9.
     */
    private int cardCounter = 3;
    private MutableLiveData<String> bookingMessage = new MutableLiveData<String>() {
    };
    /**
     * Registered with CommunicationHub in registerCampaigns and removed in unregisterCampaigns. It
     * must stay the same instance across both calls for removal to match.
     */
    private BooleanCallback campaignCallback = CategoryBaseViewModel::noOpCallback;
    /**
     * One listener instance is shared by fetchCampaigns and cancelFetch, so cancelling finds the
     * fetch it started. It casts the list to ArrayList for onCampaignsLoaded.
     */
    private CampaignListCallback<Campaign> campaignListener = campaigns -> onCampaignsLoaded((ArrayList) campaigns);

    public CategoryBaseViewModel(ConsentViewModel repository, RideServiceViewModel rideState, NavigationController navigator) {
        pricingCallLive = new MutableLiveData<>();
        this.repository = repository;
        this.rideState = rideState;
        this.navigator = navigator;
        // The cast value can be null when the details live data has no value yet.
        customerSession = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        // Applies while pricingCallLive is still the instance created on the previous line;
        // observeViewModel later swaps in a new instance.
        getPricingCallLive().observe(this, this::onSetSync);
        // Analytics are tagged with the selected service, or "daily" when the service is empty.
        analytics = new CategoryAnalytics(ObjectsUtils.isNotEmpty(rideState.getSelectedServiceLive().getValue())
                ? rideState.getSelectedServiceLive().getValue() : "daily");
    }

    /**
     * Created on first access; the lazy getters in this class share this pattern, so callers
     * should use the getter, as the backing field stays null until then.
     */
    public MutableLiveData<CabAvailabilityResponse> getDiscoveryLive() {
        if (discoveryLive == null) {
            discoveryLive = new MutableLiveData<>();
        }
        return discoveryLive;
    }

    public MutableLiveData<Boolean> getPickupReady() {
        if (pickupReady == null) {
            pickupReady = new MutableLiveData<>();
        }
        return pickupReady;
    }

    public MutableLiveData<ZoneConfig> getAlertLive() {
        if (alertLive == null) {
            alertLive = new MutableLiveData<>();
        }
        return alertLive;
    }

    @NonNull
    public MutableLiveData<Boolean> getCategoryEnabled() {
        if (categoryEnabled == null) {
            categoryEnabled = new MutableLiveData<>();
        }
        return categoryEnabled;
    }

    public MutableLiveData<CabCategoryModel> getCabCategoryLive() {
        if (cabCategoryLive == null) {
            cabCategoryLive = new MutableLiveData<>();
        }
        return cabCategoryLive;
    }

    /**
     * Delegates to the shared ride state; this view model keeps no bookable flag of its own.
     */
    @NonNull
    public Boolean isBookable() {
        return rideState.isBookable();
    }

    public NavigationController getNavigator() {
        return navigator;
    }

    public void setNavigator(NavigationController navigator) {
        this.navigator = navigator;
    }

    /**
     * Returns the same value as getImageBaseUrl: the merchandising config's image base URL, or
     * null before that config is set.
     */
    public String getIconBaseUrl() {
        MerchandisingCategoryData model = getCategoryConfig().getValue();

        if (model == null) {
            return null;
        }

        return model.getImageBaseUrl();
    }

    public MutableLiveData<PricingResponseData> getPricingDataLive() {
        if (pricingDataLive == null) {
            pricingDataLive = new MutableLiveData<>();
        }
        return pricingDataLive;
    }

    public String getImageBaseUrl() {
        MerchandisingCategoryData model = getCategoryConfig().getValue();
        return model != null ? model.getImageBaseUrl() : null;
    }

    public MutableLiveData<MerchandisingCategoryData> getCategoryConfig() {
        if (categoryConfig == null) {
            categoryConfig = new MutableLiveData<>();
        }
        return categoryConfig;
    }

    /**
     * Returns null when the config, its merchandising map or the key's entry is missing.
     */
    public MerchandisingData getMerchandisingItem(String categoryKey) {
        MerchandisingCategoryData model = getCategoryConfig().getValue();
        if (model != null) {
            HashMap<String, MerchandisingData> merchandisingData = model.getMerchandisingData();
            if (merchandisingData != null) {
                return merchandisingData.get(categoryKey);
            }
        }
        return null;
    }

    /**
     * Called when the selected card changes; no-op by default.
     * @param position
     */
    public  void onCardSelected(int position){

    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;

    }

    /**
     * An empty or null key returns null without reading pricing.
     */
    public UpSell getUpsell(String categoryKey) {
        if (ObjectsUtils.isNotEmpty(categoryKey)) {
            CategoryMap category = getCategoryDetails(categoryKey);
            if (category != null) {
                return category.getUpsell();
            }
        }
        return null;
    }

    /**
     * Chains three lookups: the category's upsell, then its upsell id, then that id in the
     * response-level upsell metadata map. A miss at any step gives null.
     */
    public UpSellMetadata getUpsellMetadata(String categoryKey) {
        String upsellKey = getUpsellId(categoryKey);
        if (upsellKey != null) {
            PricingResponseData response = getPricingDataLive().getValue();
            if (response != null && response.getUpsellMetadata() != null) {
                HashMap<String, UpSellMetadata> metadata = response.getUpsellMetadata();
                if (metadata != null && metadata.get(upsellKey) != null) {
                    return metadata.get(upsellKey);
                }
            }
        }
        return null;
    }

    private String getUpsellId(String categoryKey) {
        UpSell upsell = getUpsell(categoryKey);
        if (upsell != null) {
            return upsell.getUpSellId();
        }
        return null;
    }

    /**
     * Null when there is no pricing entry for the key or no upsell on it.
     */
    public String getUpsellType(String categoryKey) {
        CategoryMap category = getCategoryDetails(categoryKey);
        String type = null;
        if (category != null) {
            UpSell upsell = category.getUpsell();
            if (upsell != null) {
                type = upsell.getUpSellType();
            }
        }
        return type;
    }

    /**
     * Falls back to the "default" entry only when the key is absent. A key that is present with a
     * null value returns null, not the default.
     */
    public BookingBlockerSheetData getBlockerSheet(String categoryKey) {
        HashMap<String, BookingBlockerSheetData> sheets = getBlockerSheetMap().getValue();
        if (sheets != null) {
            if (sheets.containsKey(categoryKey))
                return sheets.get(categoryKey);
            return sheets.get("default");
        }
        return null;
    }

    public MutableLiveData<HashMap<String, BookingBlockerSheetData>> getBlockerSheetMap() {
        if (blockerSheets == null) {
            blockerSheets = new MutableLiveData<>();
        }
        return blockerSheets;
    }

    /**
     * These three key getters read the same per-category pricing entry and return null when the
     * category has no entry.
     */
    public String getBlockerSheetKey(String categoryKey) {
        CategoryMap category = getCategoryDetails(categoryKey);
        if (category != null) {
            return category.getBlockerSheetKey();
        }
        return null;
    }

    public String getUpsellBottomSheetKey(String categoryKey) {
        CategoryMap category = getCategoryDetails(categoryKey);
        if (category != null) {
            return category.getUpsellBottomSheetKey();
        }
        return null;
    }

    public String getBannerInfoKey(String categoryKey) {
        CategoryMap category = getCategoryDetails(categoryKey);
        if (category != null) {
            return category.getBannerInfoKey();
        }
        return null;
    }

    /**
     * Looks the key up in the pricing response's upsell blocker map; null when there is no
     * response, no map or no entry.
     */
    public UpsellBlockerSheetData getUpsellBlockerSheet(String key) {
        PricingResponseData response = getPricingDataLive().getValue();
        UpsellBlockerSheetData sheetData = null;
        if (response != null) {
            Map<String, UpsellBlockerSheetData> upsellBlockerSheetData = response.getUpsellBlockerSheet();
            if (upsellBlockerSheetData != null) {
                sheetData = upsellBlockerSheetData.get(key);
            }
        }
        return sheetData;
    }

    /**
     * Must run before fillState, updateCabsList via category id, coin handling or upsell payloads
     * work, since it registers the observers that feed those fields. Each call registers a fresh
     * set of observers.
     */
    public void observeViewModel() {
        // Replaces the holder so the onSyncChanged observer below watches the current instance.
        pricingCallLive = new MutableLiveData<>();
        // Re-reads the session, which may have been set after construction.
        customerSession = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        getPricingCallLive().observe(this, this::onSyncChanged);
        getPickupLocationLive().observe(this, this::setPickupLocation);
        getDropLocationLive().observe(this, this::setDropLocation);
        getCategoryIdLive().observe(this, this::setCategoryId);
        coinBurn.getSwitchState().observe(this, this::onCouponChanged);
        rideState.getBookableFlag().observe(this, this::onCoinReset);
        rideState.getExtraParamsLive().observe(this, this::handlePackageResult);
        // The outstation check uses the selected service at the moment of this call. A later
        // change of service does not add or remove this observer.
        if (!isOutstation()) {
            rideState.getBookingEnabledLive().observe(this, this::onRetryPricingChange);
        }
    }

    private boolean isOutstation() {
        // Case-insensitive, so "Outstation" and "OUTSTATION" both count.
        return "outstation".equalsIgnoreCase(rideState.getSelectedServiceLive().getValue());
    }

    /**
     * Only a true value triggers refreshCategory. Outstation never registers this observer; see
     * refreshCategory.
     */
    private void onRetryPricingChange(Boolean isEnabled) {
        if (isEnabled) {
            refreshCategory();
            // Resets the flag so the same true value is not handled again. setValue delivers false
            // straight back to this observer, which then does nothing.
            rideState.getBookingEnabledLive().setValue(Boolean.FALSE);
        }
    }

    private void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        // Rebuilds the cab list for the new category from the current discovery data.
        updateCabsList();
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
        // Forwards the time so the shared ride state sees the same value.
        rideState.setPickupTime(pickupTime);
    }

    /**
     * Example: with pickupTime 0 and a selected card whose rightSubText is "3 min", it returns "3
     * min". A scheduled time, no selection, empty text or "No Cabs" in any case all give "0".
     */
    protected String getCategorySubText() {
        CategoryInfo od = getSelectedCategoryInfo();
        if (pickupTime == 0L && od != null) {
            if (ObjectsUtils.isNotEmpty(od.rightSubText) && !od.rightSubText.equalsIgnoreCase("no cabs")) {
                return od.rightSubText;
            }
        }
        return "0";
    }

    /**
     * Null when the map is null or has no entry for the category.
     */
    protected DiscoveryCategoryCta getDiscoveryCta(String category, Map<String, DiscoveryCategoryCta> discoveryCategoriesCta) {
        if (discoveryCategoriesCta == null || discoveryCategoriesCta.get(category) == null) {
            return null;
        }
        return discoveryCategoriesCta.get(category);
    }

    /**
     * Returns "" when either the discovery response or the given data is null, or when the ETA map
     * or its entry is missing.
     */
    protected String getDisplayEta2(String category, Discovery discoveryData) {
        if (getDiscoveryLive().getValue() == null || discoveryData == null)
            return "";
        Map<String, CategoryEta> discoveryCategoriesMp = discoveryData.getDiscoveryCategoryEta();
        return discoveryCategoriesMp == null || discoveryCategoriesMp.get(category) == null ?
                "" : discoveryCategoriesMp.get(category).getDisplayEta();
    }

    /**
     * Walks the current card list and returns the first card whose catId equals the selected
     * category id, ignoring case; null when nothing matches or no id is selected.
     */
    protected CategoryInfo getSelectedCategoryInfo() {
        CategoryInfo categoryInfo = null;
        if (getCabCategoryLive().getValue() != null) {
            {
                List<CategoryInfo> categoryInfoList = getCabCategoryLive().getValue().categoryList;
                if (categoryInfoList != null && categoryInfoList.size() > 0) {
                    Iterator<CategoryInfo> it = categoryInfoList.iterator();
                    while (it.hasNext()) {
                        CategoryInfo od = it.next();
                        if (getCategoryIdLive().getValue() != null && getCategoryIdLive().getValue().equalsIgnoreCase(od.catId)) {
                            categoryInfo = od;
                            break;
                        }
                    }
                }
            }
        }
        return categoryInfo;
    }

    public boolean isBookAny(String category) {
        return "book_any".equalsIgnoreCase(category);
    }

    public MutableLiveData<String> getCategoryIdLive() {
        if (categoryIdLive == null) {
            categoryIdLive = new MutableLiveData<>();
        }
        return categoryIdLive;
    }

    /**
     * Uses the mapped discovery value, so it does nothing until a response has been mapped.
     */
    public void updateCabsList() {
        if (getDiscoveryData2().getValue() == null) {
            return;
        }
        Discovery discoveryData = getDiscoveryData2().getValue();
        Map<String, DiscoveryCabsData> cabsData = discoveryData.getCabsData();
        Map<String, List<String>> cabIds = discoveryData.getCabIds();

        List<DiscoveryCabsData> cabList = new ArrayList<>();
        // A category with no cab-id list posts null. A list whose ids are all missing from
        // cabsData posts an empty list. Example: ids ["c1","c2"] with only c1 in cabsData posts a
        // one-item list.
        if (cabIds != null && cabIds.get(categoryId) != null) {
            for (String cab : cabIds.get(categoryId)) {
                if (cabsData != null && cabsData.get(cab) != null)
                    cabList.add(cabsData.get(cab));
            }
            getCabsLive().setValue(cabList);
        } else {
            getCabsLive().setValue(null);
        }
    }

    public MutableLiveData<List<DiscoveryCabsData>> getCabsLive() {
        if (cabsLive == null) {
            cabsLive = new MutableLiveData<>();
        }
        return cabsLive;
    }

    public MutableLiveData<String> getPackageIdLive() {
        if (packageIdLive == null) {
            packageIdLive = new MutableLiveData<>();
        }
        return packageIdLive;
    }

    public MutableLiveData<String> getUpsellTypeLive() {
        if (upsellTypeLive == null) {
            upsellTypeLive = new MutableLiveData<>();
        }
        return upsellTypeLive;
    }

    @NonNull
    public MutableLiveData<Bundle> getBundleLive() {
        if (bundleLive == null) {
            bundleLive = new MutableLiveData<>();
        }
        return bundleLive;
    }

    /**
     * A null switch state is ignored. Otherwise it records consent, shows loading through the
     * subclass, and reports the choice when coin text is present.
     */
    private void onCouponChanged(Boolean switchState) {
        if (switchState != null) {
            setFareConsent(switchState);
            setLoading(true);
            CoinBurnData coinBurnData = getCouponTextLive().getValue();
            if (coinBurnData != null) {
                String selectedCategory = coinBurnData.getSelectedCategory();
                analytics.trackCoinOption(selectedCategory, coinBurnData.getText(), switchState);
            }
        }
    }

    /**
     * Only a null bookable flag resets the coin switch; true and false leave it as it is.
     */
    private void onCoinReset(Boolean isBookable) {
        if (isBookable == null) {
            coinBurn.resetSwitch();
        }
    }


    /**
     * Only stored here and returned by getExitType.
     */
    private int exitType;

    /**
     * The category screen is being left; exitType says how (1: the back press).
     */
    public void onExit(int exitType) {
        this.exitType = exitType;
    }

    public int getExitType() {
        return exitType;
    }

    public ConsentViewModel getCategoryRepository() {
        return repository;
    }

    public long getPickupTime() {
        return pickupTime;
    }

    public UpSellSubscriptionData getUpSellSubscriptionData() {
        PricingResponseData pricingResponseData = getPricingDataLive().getValue();
        return pricingResponseData != null ? pricingResponseData.getUpSellSubscriptionData() : null;
    }

    /**
     * Falls back to the tall-screen template when there is no model or its template is empty.
     */
    public String getCtaTemplate() {
        CabCategoryModel model = getCabCategoryLive().getValue();
        return model != null && ObjectsUtils.isNotEmpty(model.categoryCtaPanelTemplate) ?
                model.categoryCtaPanelTemplate :
                TemplateType.TALL_SCREEN.getTemplateType();
    }

    /**
     * Passes the coupon response to the consent view model; nothing is kept here.
     */
    public final void publishPricing(CouponApplyResponse response) {
        repository.setAppliedCoupon(response);
    }

    /**
     * Fills the bundle with the trip: false, with nothing written, without a pickup location. Drop
     * fields are added only when the drop has coordinates.
     */
    private boolean fillState(Bundle bundle) {

        if (pickupLocation == null) {
            return false;
        }
        bundle.putString("confirmation_address", pickupLocation.getAddress());
        // The LatLng's a and b fields are written as latitude and longitude. Drop coordinates are
        // written the same way.
        bundle.putDouble("confirmation_latitude", pickupLocation.getLatLng().a);
        bundle.putDouble("confirmation_longitude", pickupLocation.getLatLng().b);

        if (dropLocation != null && dropLocation.getLatLng() != null) {
            bundle.putString("confirmation_drop_address", dropLocation.getAddress());
            bundle.putDouble("confirmation_drop_latitude", dropLocation.getLatLng().a);
            bundle.putDouble("confirmation_drop_longitude", dropLocation.getLatLng().b);
        }

        if (customerSession != null) {
            bundle.putString("CITY_NAME", customerSession.getCurrentCity());
        }
        bundle.putString("category_id", categoryId);
        bundle.putString("category_name", categoryName);
        // Converts milliseconds to whole seconds by integer division, so 1999 ms becomes "1".
        bundle.putString("PICKUP_TIME", String.valueOf(pickupTime / 1000L));

        if (isOutstation()) {
            // The header comes from the configuration and may be null when no configuration is
            // loaded.
            bundle.putString("coupon_header_text", getOutstationCouponHeader());
        }
        bundle.putBoolean("CONFIRMATION", true);
        bundle.putSerializable("category_metadata", getCategoryMetadataLive().getValue());
        // The value set by filterCategories, or null.
        bundle.putStringArrayList("book_any_categories", getBookAnyCategories());
        return true;
    }

    // The booking bundle saved on Book, filled with the trip, goes to the allocation.
    public void saveState(Bundle bundle) {
        // When there is no pickup location the allocation bundle is left unchanged.
        if (fillState(bundle)) updateAllocationBundle(bundle);
    }

    /**
     * @return - return coupon header for outstation
     */
    private String getOutstationCouponHeader() {
        // Reads the cached configuration; null until one is loaded.
        ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (ObjectsUtils.isNonNull(configurationResponse)) {
            return configurationResponse.outstationCouponHeader;
        }
        return null;
    }

    protected boolean isCorporate() {
        // Compares the ride type, not the selected service, ignoring case.
        return "corporate".equalsIgnoreCase(rideState.getRideType());
    }

    private void setPickupLocation(LocationData pickupLocation) {
        this.pickupLocation = pickupLocation;
    }

    private void setDropLocation(LocationData destinationLocation) {
        this.dropLocation = destinationLocation;
    }

    private void onSetSync(Boolean isSync) {
        // Same rule as onSyncChanged: only a non-null true enables sync.
        isSyncEnabled = isSync != null && isSync;
    }

    public boolean isSyncEnabled() {
        return isSyncEnabled;
    }

    /**
     * The lookup most per-category getters go through. It is null-safe at each level and returns
     * null for an unknown key.
     */
    public CategoryMap getCategoryDetails(String categoryKey) {
        PricingResponseData response = getPricingDataLive().getValue();
        if (response == null || response.getCategoryMap() == null)
            return null;
        HashMap<String, CategoryMap> categoryMap = response.getCategoryMap();
        if (categoryMap == null || categoryMap.get(categoryKey) == null) {
            return null;
        }
        return categoryMap.get(categoryKey);
    }

    /**
     * categoryId must be non-null, since equalsIgnoreCase is called on it. An empty or null list
     * gives an empty result, and every case-insensitive match is kept, duplicates included. For
     * "book_any", each match overwrites bookAnyCategories, so the last one wins.
     */
    protected List<CategoriesData> filterCategories(String categoryId,
                                                    List<CategoriesData> categories) {
        List<CategoriesData> fc = new ArrayList<>();
        if (ObjectsUtils.isNotEmptyList(categories)) {
            for (CategoriesData cat : categories) {
                if (categoryId.equalsIgnoreCase(cat.getId())) {
                    fc.add(cat);
                    if (isBookAny(categoryId)) {
                        bookAnyCategories = cat.getBookAnyCategoryList();
                    }
                }
            }
        }
        return fc;
    }

    public UpSellBottomSheetData getUpsellBottomSheet(String categoryKey) {
        PricingResponseData response = getPricingDataLive().getValue();
        UpSellBottomSheetData sheetData = null;
        if (response != null) {
            Map<String, UpSellBottomSheetData> upsellBottomSheet = response.getUpsellBottomSheetInfo();
            // Reports on each call whether a sheet exists for the key, before the sheet is
            // returned.
            analytics.trackPricingDataAvailable(categoryKey, ObjectsUtils.isNonNull(upsellBottomSheet != null ? upsellBottomSheet.get(categoryKey) : null));
            if (upsellBottomSheet != null) {
                sheetData = upsellBottomSheet.get(categoryKey);
            }
        }
        return sheetData;
    }

    public MutableLiveData<LocationData> getLocationLive() {
        if (locationLive == null) {
            locationLive = new MutableLiveData<>();
        }
        return locationLive;
    }

    public MutableLiveData<LocationData> getPickupLocationLive() {
        if (pickupLocationLive == null) {
            pickupLocationLive = new MutableLiveData<>();
        }
        return pickupLocationLive;
    }

    public MutableLiveData<LocationData> getDropLocationLive() {
        if (dropLocationLive == null) {
            dropLocationLive = new MutableLiveData<>();
        }
        return dropLocationLive;
    }

    /**
     * Chains the selected category's blocker-sheet key into the pricing response's upsell blocker
     * map; false when the category id, key or sheet is missing.
     */
    public boolean hasUpsellBlocker() {
        String upsellKey = categoryId != null ? getBlockerSheetKey(categoryId) : null;
        return upsellKey != null && getUpsellBlockerSheet(upsellKey) != null;
    }

    public boolean hasUpsellSheet() {
        String upsellKey = categoryId != null ? getUpsellBottomSheetKey(categoryId) : null;
        // Analytics are sent on each call, even when the key or category id is null.
        analytics.trackInsuranceBlocker(upsellKey, categoryId);
        return upsellKey != null && getUpsellBottomSheet(upsellKey) != null;
    }

    public void launchUpsellBottomSheet() {
        String upsellKey = categoryId != null ? getUpsellBottomSheetKey(categoryId) : null;
        if (upsellKey != null && categoryId != null) {
            UpSellBottomSheetData sheetData = getUpsellBottomSheet(upsellKey);
            if (sheetData != null) {
                UpsellAnalytics.trackAddonBlockerSheetShown(sheetData.getUpsellAddOnType(), sheetData.getPackageId(), "new_user_blocker");
                // Marks the upsell as shown before opening it. handlePackageResult reads this flag
                // to decide between refreshing categories and showing the upsell sheet.
                rideState.upsellShown = true;
                new UpSellBottomSheetLauncher.Builder(categoryId, navigator)
                        .setUpSellData(sheetData)
                        .setSource("new_user_blocker")
                        .build()
                        .openUpSellBottomSheet(sheetData.getUpsellAddOnType(),
                                ObjectsUtils.isNotEmpty(rideState.getSelectedServiceLive().getValue())
                                        ? rideState.getSelectedServiceLive().getValue() : "daily");
            }
        }
    }

    /**
     * Discovery data mapped from the discovery response.
     */
    public LiveData<Discovery> getDiscoveryData2() {
        return discoveryDataSource;
    }

    /**
     * For each map in the list, it takes the package's sheet, or else that map's "default" sheet,
     * and skips maps with neither. It resets the shown flag on the stored sheet objects
     * themselves. Example: two maps, the first keyed by the package and the second only by
     * "default", give two sheets.
     */
    public List<BookingBlockerSheetData> getBlockerSheets(String packageId) {
        List<HashMap<String, BookingBlockerSheetData>> blockers = getBlockerSheetList().getValue();
        List<BookingBlockerSheetData> blockerSheets = new ArrayList<>();
        if (blockers != null) {
            for (HashMap<String, BookingBlockerSheetData> blocker : blockers) {
                if (blocker.containsKey(packageId)) {
                    blocker.get(packageId).setShown(false);
                    blockerSheets.add(blocker.get(packageId));
                } else if (blocker.containsKey("default")) {
                    blocker.get("default").setShown(false);
                    blockerSheets.add(blocker.get("default"));
                }
            }
        }
        return blockerSheets;
    }

    /**
     * Resolves in two steps: the category's pricing names a disclaimer sheet key, which is then
     * looked up in the response-level disclaimer map.
     */
    public DisclaimerInfoSection getDisclaimerSheet(String category) {
        PricingResponseData pricingData = getPricingDataLive().getValue();
        if (pricingData == null || pricingData.getCategoryMap() == null || pricingData.getDisclaimerInfoSection() == null) {
            return null;
        }
        CategoryMap categoryMap = pricingData.getCategoryMap().get(category);
        HashMap<String, DisclaimerInfoSection> disclaimerInfoSection = pricingData.getDisclaimerInfoSection();


        if (categoryMap == null || categoryMap.getPricing() == null
                || disclaimerInfoSection == null) {
            return null;
        }

        return disclaimerInfoSection.get(categoryMap.getPricing().getDisclaimerSheetKey());
    }

    /**
     * Only the keys "pickup" and "drop" are looked up, as "pickup_address" and "drop_address" in
     * the selected category's feature config. Every miss, including other keys, returns FALSE. key
     * must be non-null.
     */
    public Boolean getPopupBlocker(String key) {
        ConfigurationResponse curConfigurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if (curConfigurationResponse != null) {
            HashMap<String, CategoryFeatureSummaryConfig> categoryFeatureSummaryConfigHashMap = curConfigurationResponse.categoryFeatureSummaryConfig;
            if (getCategoryIdLive().getValue() != null && categoryFeatureSummaryConfigHashMap != null && categoryFeatureSummaryConfigHashMap.containsKey(getCategoryIdLive().getValue())) {
                CategoryFeatureSummaryConfig categoryFeatureSummaryConfig = categoryFeatureSummaryConfigHashMap.get(getCategoryIdLive().getValue());
                if (categoryFeatureSummaryConfig != null) {
                    HashMap<String, Boolean> popupBlockers = categoryFeatureSummaryConfig.getPopupBlockers();
                    if (popupBlockers != null) {
                        if (key.equals("pickup") && popupBlockers.containsKey("pickup_address")
                                && popupBlockers.get("pickup_address") != null) {
                            return popupBlockers.get("pickup_address");
                        } else if (key.equals("drop") && popupBlockers.containsKey("drop_address")
                                && popupBlockers.get("drop_address") != null) {
                            return popupBlockers.get("drop_address");
                        }

                    }
                }

            }
        }
        return Boolean.FALSE;
    }

    public MutableLiveData<Integer> getRetryCountLive() {
        if (retryCountLive == null) {
            retryCountLive = new MutableLiveData<>();
        }
        return retryCountLive;
    }

    public MutableLiveData<Integer> getCountLive() {
        if (countLive == null) {
            countLive = new MutableLiveData<>();
        }
        return countLive;
    }

    public ArrayList<String> getBookAnyCategories() {
        // Returns the list kept by filterCategories; null until "book_any" is filtered.
        return (ArrayList<String>) this.bookAnyCategories;
    }

    /**
     * A null category is ignored. The repository is created on the ride state first so the
     * following get returns it.
     */
    protected void selectRideCategory(String selectedCategory) {
        if (selectedCategory == null) return;
        rideState.createAllocationRepository(selectedCategory);
        allocationRepository = rideState.getAllocationRepository(selectedCategory);
    }

    /**
     * Does nothing until selectRideCategory has set a repository.
     */
    public void updateAllocationBundle(Bundle bundle) {
        BaseAllocationRepository repo = this.allocationRepository;
        if (repo != null) {
            repo.setBundle(bundle);
        }
    }

    /**
     * @param payloadKey - selected package id and negative click flag of the upsell action
     */
    private void handlePackageResult(Map<String,Object> payloadKey){
        // A null payload is skipped; clearing the extra params at the end of this method sends
        // exactly that null back here.
        if(payloadKey!=null){
            boolean isNegativeClick = isNegativeClick(payloadKey);
            // For outstation it returns before touching any field, so the payload also stays in
            // the extra params.
            if(isOutstation()){
                return;
            }
            if(isNegativeClick){
                // cross click or not interested clears the selection
                setUpsellType("");
                setPackageId("");
            }else{
                String clickPackageId = ObjectsUtils.isNotEmpty((String) payloadKey.get("package_id")) ?(String) payloadKey.get("package_id") : "";
                setPackageId(clickPackageId);
                setUpsellType((String) payloadKey.get("upsell_type"));
            }
            // The payload must carry "disable_consent_call"; its value chooses among the branches
            // below.
            boolean disableConsentCall = (Boolean) payloadKey.get("disable_consent_call");
            setDisableConsentCall(disableConsentCall);
            // With the consent call enabled, the whole payload goes to updateConsent. With it
            // disabled, a negative click after an upsell was shown refreshes categories. Any other
            // disabled case after an upsell re-shows the upsell sheet. When no upsell was shown,
            // nothing more happens.
            if(!disableConsentCall){
                updateBackgroundPricingFlag();
                repository.updateConsent(payloadKey);
            }else if(isNegativeClick && rideState.upsellShown){
                refreshCategory();
            }else if(rideState.upsellShown){
                updateBackgroundPricingFlag();
                showUpsellSheet();
            }
            // Clears the payload so the same action is not handled twice.
            rideState.getExtraParamsLive().setValue(null);
        }
    }

    private void updateBackgroundPricingFlag() {
        // True only when an upsell was shown and the service is exactly "daily". The match is
        // case-sensitive, unlike isOutstation.
        boolean pendingPricing = rideState.upsellShown && isDailyBooking();
        if (ObjectsUtils.isNonNull(customerSession))
            customerSession.setIsBackGroundPricingCall(pendingPricing);
    }

    private boolean isDailyBooking() {
        return ("daily".equals(rideState.getSelectedServiceLive().getValue()));
    }

    private boolean isNegativeClick(Map<String, Object> payloadKey) {
        // A missing key counts as a positive click.
        return payloadKey.get("isNegativeClick") != null && (Boolean) payloadKey.get("isNegativeClick");
    }

    protected void postErrorCodes(HttpsErrorCodes errorCodes) {
        // setValue delivers synchronously to active observers, and the following null means an
        // observer attached later sees null rather than the old error.
        errorCodesLive.setValue(errorCodes);
        // reset the value after posting
        errorCodesLive.setValue(null);
    }

    public LiveData<HttpsErrorCodes> getErrorCodes() {
        return errorCodesLive;
    }

    public MutableLiveData<HttpsErrorCodes.FareExpirySheet> getFareExpirySheetLive() {
        return fareExpirySheetLive;
    }

    protected void postFareExpirySheet(HttpsErrorCodes.FareExpirySheet fareExpirySheetData) {
        // Unlike postErrorCodes, the value is kept until replaced.
        fareExpirySheetLive.setValue(fareExpirySheetData);
    }

    public void setDisableConsentCall(boolean disableConsentCall) {
        this.disableConsentCall = disableConsentCall;
    }

    public void setUpsellType(String upsellType) {
        this.upsellType = upsellType;
    }

    public MutableLiveData<List<HashMap<String, BookingBlockerSheetData>>> getBlockerSheetList() {
        if(blockerSheetList == null){
            blockerSheetList = new MutableLiveData<>();
        }
        return blockerSheetList;
    }

    public boolean isBiddingApplicable(String category) {
        CategoryMap categoryMap = getCategoryDetails(category);
        // False when the category has no pricing entry.
        return  categoryMap != null ? categoryMap.isBiddingApplicable():false;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    protected Map<String, String> getPaymentExtras(PaymentManager paymentManager) {

        // Null when no payment manager is given.
        return paymentManager != null ? paymentManager.buildAnalyticsParams() : null;
    }

    public MutableLiveData<PickupCity> getTripState() {
        if (tripState == null) {
            tripState = new MutableLiveData<>();
        }
        return tripState;
    }

    public MutableLiveData<Boolean> getPricingCallLive() {
        if (pricingCallLive == null) {
            pricingCallLive = new MutableLiveData<>();
        }
        return pricingCallLive;
    }

    /**
     * Posts two empty DEFAULT cards as a one-shot event so the list has placeholders before real
     * categories arrive.
     */
    public void loadPlaceholderCategories(){
        ArrayList<CategoryInfo> categoryInfos = new ArrayList<>();
        int adapterSize = 2;
        for (int i = 0; i < adapterSize; i++) {
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.cardType = CategoryType.DEFAULT;
            categoryInfos.add(categoryInfo);
        }
        getCategoryInfoLive().setValue(new Event<>(categoryInfos));
    }

    public MutableLiveData<Event<ArrayList<CategoryInfo>>> getCategoryInfoLive() {
        if (categoryInfoLive == null) {
            categoryInfoLive = new MutableLiveData<>();
        }
        return categoryInfoLive;
    }

    @NonNull
    public MutableLiveData<CoinBurnData> getCouponTextLive() {
        if (coinBurnLive == null) {
            coinBurnLive = new MutableLiveData<>();
        }
        return coinBurnLive;
    }

    public void setFareConsent(Boolean switchState) {
        // The same state goes to the coin model's consent and to the ride state's loading flag.
        coinBurn.setUserConsent(switchState);
        rideState.setPricingLoading(switchState);
    }

    /**
     * The category is sent under "package_id" with the consent flag; this is the same repository
     * call handlePackageResult uses.
     */
    public void postUserConsent(String category, boolean isConsent) {
        Map<String, Object> params = new HashMap<>();
        params.put("package_id", category);
        params.put("user_consent", isConsent);
        repository.updateConsent(params);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Builds one OptionModel per entry of the template map for the package, in that map's
     * iteration order; an empty id gives an empty list.
     */
    public ArrayList<OptionModel> getCategoryIcons(String packageId) {
        ArrayList<OptionModel> options = new ArrayList<>();

        if (ObjectsUtils.isNotEmpty(packageId)) {
            Map<Integer, Integer> categoryTypeIcons = CategoryUtils.buildTemplateMap(packageId);

            for (Map.Entry<Integer, Integer> entry : categoryTypeIcons.entrySet()) {
                options.add(new OptionModel(entry.getKey(), entry.getValue(), packageId));
            }
        }

        return options;
    }

    /**
     * Null when the package has no pricing entry.
     */
    public Tags getCategoryTags(String packageId) {
        CategoryMap category = getCategoryDetails(packageId);
        if (category != null) {
            return category.getTags();
        }
        return null;
    }

    public MutableLiveData<HashMap<String, String>> getCityParamsLive() {
        if (cityParams == null) {
            cityParams = new MutableLiveData<>();
        }
        return cityParams;
    }

    public MutableLiveData<String> getCityLive() {
        if (cityLive == null) {
            cityLive = new MutableLiveData<>();
        }
        return cityLive;
    }

    /**
     * Returns "default" for every package here. getFare, getFooter and getPricingNudge all read
     * their per-package maps with this key, so an override changes all three together.
     */
    protected String getDefaultFareKey(String packageId) {
        return "default";
    }

    /**
     * The price nudge for the category's default fare, as getFare reads its fare; null if none.
     */
    public PricingNudge getPricingNudge(String pkgId) {
        Pricing cp = getPricing(pkgId);
        if (cp != null && cp.getPricingNudge() != null) {
            return cp.getPricingNudge().get(getDefaultFareKey(pkgId));
        }
        return null;
    }

    /**
     * Null when there is no pricing or no entry for the default fare key.
     */
    public CategoryFare getFare(String pkgId) {
        CategoryFare categoryFare = null;
        Pricing cp = getPricing(pkgId);
        if (cp != null) {
            HashMap<String, CategoryFare> cpFare = cp.getFare();
            if (cpFare != null && cpFare.get(getDefaultFareKey(pkgId)) != null)
                categoryFare = cpFare.get(getDefaultFareKey(pkgId));
        }
        return categoryFare;
    }

    /**
     * Same lookup as getFare, over the pricing's footer map.
     */
    public FooterData getFooter(String pkgId) {
        FooterData footer = null;
        Pricing cp = getPricing(pkgId);
        if (cp != null) {
            HashMap<String, FooterData> footerData = cp.getFooterData();
            if (footerData != null)
                footer = footerData.get(getDefaultFareKey(pkgId));
        }
        return footer;
    }

    /**
     * The shared step for the fare, footer, nudge and route lookups: the category's pricing, or
     * null.
     */
    public Pricing getPricing(String pkgId) {
        Pricing cp = null;
        CategoryMap categoryMap = getCategoryDetails(pkgId);
        if (categoryMap != null) {
            cp = categoryMap.getPricing();
        }
        return cp;
    }

    /**
     * The pricing holds only a route id; the metadata itself sits in a response-level map keyed by
     * that id. An empty id gives null.
     */
    public RouteMetadata getRouteMetadata(String pkgId) {
        Pricing cp = getPricing(pkgId);
        if (cp != null && ObjectsUtils.isNotEmpty(cp.getRouteId())) {
            PricingResponseData response = getPricingDataLive().getValue();
            if (response != null) {
                HashMap<String, RouteMetadata> routeMetadata = response.getRouteMetadata();
                if (routeMetadata != null && routeMetadata.get(cp.getRouteId()) != null) {
                    return routeMetadata.get(cp.getRouteId());
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-empty coupon code found. HashMap iteration order is not fixed, so with
     * several different codes the one returned is not predictable.
     */
    // The names the category screens call for the applied coupon and its code.
    public CouponApplyResponse getAppliedCoupon() {
        // Delegates to the subclass's getCoupon.
        return getCoupon();
    }

    public String getCouponCode() {
        // Reads the coupon from the pricing response, not selectedCouponCode.
        return getAppliedCouponCode();
    }

    /**
     * Scans every category's pricing coupon, not just the selected category's.
     */
    public String getAppliedCouponCode() {
        PricingResponseData response = getPricingDataLive().getValue();
        if (response != null) {
            HashMap<String, CategoryMap> categoryMap = response.getCategoryMap();
            if (categoryMap != null) {
                for (CategoryMap category : categoryMap.values()) {
                    if (category != null) {
                        Pricing pricing = category.getPricing();
                        if (pricing != null) {
                            Coupon2 coupon = pricing.getCoupon();
                            if (coupon != null && ObjectsUtils.isNotEmpty(coupon.getCode())) {
                                return coupon.getCode();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setPricingData(PricingResponseData responseData) {
        // setValue, so this must be called on the main thread.
        getPricingDataLive().setValue(responseData);
    }

    public MutableLiveData<Integer> getPageLive() {
        if (pageLive == null) {
            pageLive = new MutableLiveData<>();
        }
        return pageLive;
    }

    public MutableLiveData<BookingSearchBar.RideType> getSearchBarLive() {
        if (searchBarData == null) {
            searchBarData = new MutableLiveData<>();
        }
        return searchBarData;
    }

    public MutableLiveData<Event<Boolean>> getGateLive() {
        if (gateStatus == null) {
            gateStatus = new MutableLiveData<>();
        }
        return gateStatus;
    }

    public void clearSpanData() {
        // postValue, so the clear lands later on the main thread and may be called from any
        // thread.
        getSpanDataLive().postValue(null);
    }

    public MutableLiveData<Event<RouteMetadata>> getRouteMetadataLive() {
        if (routeMetadataLive == null) {
            routeMetadataLive = new MutableLiveData<>();
        }
        return routeMetadataLive;
    }

    private boolean isSameRouteMetadata(RouteMetadata metaData) {
        Event<RouteMetadata> event = getRouteMetadataLive().getValue();
        // Compares with equals against the current event's content without consuming it; false
        // when no event has been set.
        return (event != null) ? metaData.equals(event.peekContent()) : false;
    }

    /**
     * A new non-null value is published only if it differs from the current one. A null value is
     * published every time as an empty event. Example: setting the same route twice posts once,
     * while setting null twice posts twice.
     */
    public void setRouteMetadata(RouteMetadata metaData) {
        if (metaData != null && !isSameRouteMetadata(metaData)) {
            getRouteMetadataLive().setValue(new Event<>(metaData));
        } else if (metaData == null) {
            getRouteMetadataLive().setValue(new Event<>(null));
        }
    }

    public MutableLiveData<Event<Boolean>> getConsentLive() {
        if (consentLive == null) {
            consentLive = new MutableLiveData<>();
        }
        return consentLive;
    }

    public MutableLiveData<Event<CategoryListSize>> getCategoryListSizeLive() {
        if (categoryListSizeLive == null) {
            categoryListSizeLive = new MutableLiveData<>();
        }
        return categoryListSizeLive;
    }

    public MutableLiveData<HashMap<String, CategoryMetadata>> getCategoryMetadataLive() {
        if (categoryMetadata == null) {
            categoryMetadata = new MutableLiveData<>();
        }
        return categoryMetadata;
    }

    private void onSyncChanged(Boolean sync) {
        // Null is treated as false.
        isSyncEnabled = (sync != null) ? sync : false;
    }

    public void updateCoinBurn(String categoryId, String cardText, String iconId, Boolean isSelected) {
        // The banner is built off the main thread, which is why updateCoinBurnBanner uses
        // postValue.
        CoroutineExtensions.INSTANCE.runOnCoroutine(() -> updateCoinBurnBanner(categoryId, cardText, iconId, isSelected));
    }

    public void updateGenericSpan(String categoryId, String cardTextKey, String selectedBanner, String iconId) {
        // Runs on a coroutine like updateCoinBurn, so updateGenericBanner posts its result.
        CoroutineExtensions.INSTANCE.runOnCoroutine(() -> updateGenericBanner(categoryId, cardTextKey, selectedBanner, iconId));
    }

    private Unit updateCoinBurnBanner(String categoryId, String cardtext, String iconId, Boolean isSelected) {
        FeaturesItem payInfo = getBannerInfo(categoryId, cardtext);
        if (ObjectsUtils.isNonNull(payInfo) && ObjectsUtils.isNotEmpty(payInfo.getText())) {
            // Raised before the data is built, so each new CoinBurnData carries a value 3 higher
            // than the last.
            cardCounter += 3;
            CoinBurnData coinBurnData = new CoinBurnData(iconId, payInfo.getIconUrl(), payInfo.getText(), isSelected, cardCounter, payInfo.getCoinLottie(), payInfo.getButtonLottie());
            getCouponTextLive().postValue(coinBurnData);
            coinBurn.setCoinBurnData(coinBurnData);
        } else {
            // Clears the live data but leaves the coin model holding its previous data.
            getCouponTextLive().postValue(null);
        }
        return Unit.INSTANCE;
    }

    /***
     * transform data for generic category level card
     * @param categoryId
     * @param cardTextKey
     */

    private Unit updateGenericBanner(String categoryId, String cardTextKey, String selectedBanner, String iconId) {
        FeaturesItem genericBannerInfo = getBannerInfo(categoryId, cardTextKey);
        if (ObjectsUtils.isNonNull(genericBannerInfo) && ObjectsUtils.isNotEmpty(genericBannerInfo.getText())) {
            // The banner text is turned into span data and paired with the selected banner and
            // icon for the top banner.
            RawSpannableInfo rawData = GenericSpanDataKt.toGenericSpanData(genericBannerInfo);
            getSpanDataLive().postValue(new TopBannerComposeData(rawData, new CategoryDetails(selectedBanner, iconId) ));
        } else {
            // Missing or empty banner text clears the top banner.
            getSpanDataLive().postValue(null);
        }
        return Unit.INSTANCE;
    }


    @NonNull
    public MutableLiveData<TopBannerComposeData> getSpanDataLive() {
        if (spanDataLive == null) {
            spanDataLive = new MutableLiveData<>();
        }
        return spanDataLive;
    }

    /**
     * Two-level lookup in the pricing response: category id, then text key. Null at any miss or
     * for an empty id.
     */
    public FeaturesItem getBannerInfo(String categoryId, String textKey) {
        if (ObjectsUtils.isNotEmpty(categoryId)) {
            PricingResponseData priceResponse = getPricingDataLive().getValue();
            if (priceResponse != null) {
                HashMap<String, HashMap<String, FeaturesItem>> payInfo = priceResponse.getBannerInfo();
                if (payInfo != null) {
                    HashMap<String, FeaturesItem> categoryBannerInfo = payInfo.get(categoryId);
                    if (categoryBannerInfo != null) {
                        return categoryBannerInfo.get(textKey);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads from the cached configuration, not from pricing; null for an empty key or no
     * configuration.
     */
    public FeaturesItem getConfigBannerInfo(String key) {
        if (ObjectsUtils.isNotEmpty(key)) {
            ConfigurationResponseKt configuration = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
            if (ObjectsUtils.isNonNull(configuration) && configuration.getBannerInfoData() != null) {
                return (FeaturesItem) configuration.getBannerInfoData().get(key);
            }
        }
        return null;
    }

    public CategoryAnalytics getCategoryAnalytics() {
        // Returns the consent view model's analytics, not this instance's analytics field.
        return repository.analytics;
    }

    public void applyPromoCampaigns(ConnectCampaignDataProvider provider) {
        // A null selected service becomes a safe string before the query is built.
        provider.fetchCampaigns(buildPromoQuery(StringUtils.safeString(rideState.getSelectedServiceLive().getValue())));
    }

    public void applyOfferCampaigns(ConnectCampaignDataProvider provider) {
        provider.fetchCampaigns(buildOffersQuery(StringUtils.safeString(rideState.getSelectedServiceLive().getValue())));
    }

    private ConnectCampaignDataProvider.QueryBuilder buildPromoQuery(String serviceType) {
        return new ConnectCampaignDataProvider.QueryBuilder()
                .pages("promo")
                .params(buildCampaignParams(serviceType))
                .active(true);
    }

    private ConnectCampaignDataProvider.QueryBuilder buildOffersQuery(String serviceType) {
        // The "local" service, in any case, also queries the "local" page along with the offers
        // screen.
        if (serviceType.equalsIgnoreCase("local")) {
            return new ConnectCampaignDataProvider.QueryBuilder()
                    .pages("local", "offers_screen")
                    .params(buildCampaignParams(serviceType))
                    .active(true);
        }
        return new ConnectCampaignDataProvider.QueryBuilder()
                .pages("offers_screen")
                .params(buildCampaignParams(serviceType))
                .active(true);
    }

    public void registerCampaigns() {
        CampaignQuery.Builder builder = new CampaignQuery.Builder().requestTypes("feed", "category");
        // The service type is fixed to "p2p" whatever service is selected. The params always hold
        // service_type, so filters are always applied.
        HashMap<String, String> params = buildCampaignParams("p2p");
        if (ObjectsUtils.isNotEmptyMap(params)) {
            builder.filters(params);
        }
        CommunicationHub.fetchCampaigns(builder, campaignListener, Campaign.class);
        CommunicationHub.addListener(campaignCallback);
    }

    public void unregisterCampaigns() {
        // Undoes registerCampaigns with the same listener and callback instances.
        CommunicationHub.cancelFetch(campaignListener);
        CommunicationHub.removeListener(campaignCallback);
    }

    public Location getCurrentLocation() {
        // The tracker's latest location, which may be null.
        return LocationTracker.INSTANCE.currentLocation().getValue();
    }

    public MutableLiveData<Boolean> getPricingReadyLive() {
        if (pricingReady == null){
            pricingReady = new MutableLiveData<>();
        }
        return pricingReady;
    }

    public MutableLiveData<Boolean> getPendingBlockerLive() {
        if (pendingBlockerLive == null) {
            pendingBlockerLive = new MutableLiveData<>();
        }
        return pendingBlockerLive;
    }

    public MutableLiveData<Boolean> getLoaderLive() {
        if (loaderLive == null) {
            loaderLive = new MutableLiveData<>();
        }
        return loaderLive;
    }

    public MutableLiveData<Boolean> getCtaEnabledLive() {
        if (ctaEnabledLive == null) {
            ctaEnabledLive = new MutableLiveData<>();
        }
        return ctaEnabledLive;
    }

    /**
     * Posts the last campaign of the loaded list.
     *
     * @param campaigns
     */
    private void onCampaignsLoaded(ArrayList campaigns) {
        if (campaigns == null)
            return;
        // The loaded campaigns are removed from the impression handler's pending requests before
        // the last one is posted.
        ScrollViewImpressionHandler.removeRequestedCampaigns(campaigns);
        int size = campaigns.size();

        if (size > 0) {
            // Each item must be a ParsedCampaign whose rule campaign is a Campaign. An empty list
            // leaves campaignLive unchanged.
            ParsedCampaign parsedCampaign = (ParsedCampaign) campaigns.get(size - 1);
            Campaign campaign = (Campaign) parsedCampaign.getRuleCampaign();
            getCampaignLive().setValue(campaign);
        }
    }

    public MutableLiveData<Campaign> getCampaignLive() {
        if (campaignLive == null) {
            campaignLive = new MutableLiveData<>();
        }
        return campaignLive;
    }

    public MutableLiveData<Boolean> getBlockerShownLive() {
        if (blockerShown == null) {
            blockerShown = new MutableLiveData<>();
        }
        return blockerShown;
    }

    /**
     * Runs only when a campaign is posted and none has been reported yet. It sends a "viewed"
     * event, then a fuller offer-card event, and an impression-exceeded pair when the view limit
     * is reached.
     */
    public void trackCampaignView(@NonNull CustomerSession customerSession) {

        Campaign campaign = getCampaignLive().getValue();
        if (!campaignShown && campaign != null) {
            String sessionId = CustomerSession.getSessionId();
            // The view count comes from the hub's store for this request id and is compared with
            // maximumNumberOfShows below.
            int viewCount = HubManager.getInstance().consumeStoreEntry(campaign.requestId);
            OLog.debug("EDLP_banner", "view count : " + viewCount);
            // An empty maximum becomes -1, which the limit check below never meets.
            int maxCount = ObjectsUtils.isNotEmpty(campaign.maximumNumberOfShows) ? Integer.valueOf(campaign.maximumNumberOfShows) : -1;
            OLog.debug("EDLP_banner", "max count : " + maxCount);
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("requestId", campaign.requestId);
            extraParams.put("campaign_id", campaign.campaignId);
            extraParams.put("request_type", campaign.requestType);
            extraParams.put("session_id", sessionId);
            extraParams.put("source", "category");
            extraParams.put("total_cards", String.valueOf(1));
            /*Here rank is per category basis*/
            extraParams.put("rank", String.valueOf(1));
            extraParams.put("no_of_impressions", String.valueOf(viewCount));
            // Sent before the user and device fields are added, so this event carries only the
            // campaign fields above.
            HubManager.trackEvent("viewed", extraParams);
            UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
            if (userProfile != null) {
                extraParams.put("user_id", userProfile.getUserId());
                extraParams.put("signup_city", userProfile.getCity());
                extraParams.put("signup_country", userProfile.getCountry());
                // These use the parameter session, which must be non-null.
                extraParams.put("current_city", customerSession.getCurrentCity());
                extraParams.put("current_country", customerSession.getCountryName());
            }

            extraParams.put("app_version", "7.3.4");
            extraParams.put("device_details", DeviceInfo.device_model);
            extraParams.put("platform", "android");
            extraParams.put("type", "viewed");
            extraParams.put("os_version", DeviceInfo.getAndroidVersion());
            extraParams.put("device_id", DeviceInfo.getAndroidId());
            extraParams.put("offer_text", campaign.title);
            HubManager.trackEvent("offer_card_category_page", extraParams);
            // Example: a maximum of "3" with a view count of 3 reports the excess and stores the
            // request id; a count of 2 does not.
            if (maxCount > 0 && viewCount >= maxCount) {
                Map<String, String> analyticsParams = new HashMap<>();
                analyticsParams.put("request_type", campaign.requestType);
                analyticsParams.put("requestId", campaign.requestId);
                // Copied before the inbox fields are added, so the impression_exceeded event lacks
                // them and the payload event has them.
                Map<String, String> params = new HashMap<>(analyticsParams);
                params.put("campaign_id", campaign.campaignId);
                params.put("source", "category");
                params.put("no_of_impressions", String.valueOf(viewCount));
                params.put("session_id", sessionId);
                HubManager.trackEvent("impression_exceeded", params);
                analyticsParams.put("inbox_version", campaign.template);
                analyticsParams.put("inbox_type", campaign.inboxType);
                if (ObjectsUtils.isNonNull(campaign.attributes)) {
                    analyticsParams.put("attributes", new Gson().toJson(campaign.attributes));
                }
                HubManager.trackPayloadEvent("impression_exceeded_payload", analyticsParams);
                HubManager.getInstance().storeKey(campaign.requestId);
            }
            campaignShown = true;
        }
    }

    protected ZoneData buildZoneData() {
        // Reads the pickup live data directly, not the copied field. With no pickup it builds zone
        // data with nothing set.
        ZoneData.Builder builder = new ZoneData.Builder();
        LocationData pickup = getPickupLocationLive().getValue();
        if (pickup != null) {
            builder.zoneId(pickup.zoneId);
            builder.selectedZonePointId(pickup.zonePointId);
            builder.selectedIndex(pickup.zonePointIndex);
            builder.zonal(pickup.type == SearchLocationType.ZONE_POINT);
            builder.softAllocationAutoEnabled(pickup.isSoftAllocationAutoEnabled);
        }
        return builder.build();
    }

    // first CTA of the list, "BOOK" when there is none
    protected String getCtaLabel(List<String> ctas) {
        // Null and empty lists both give "BOOK".
        return ctas != null && ctas.size() > 0 ? ctas.get(0) : "BOOK";
    }

    /**
     * groups must be non-null; each group whose isValid is true counts once.
     */
    protected int countValidItems(ArrayList<CategoryGroup> groups) {
        int count = 0;
        for (CategoryGroup group : groups) {
            if (group.isValid()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null header gives a header card with null info. Header cards are always disabled and typed
     * HEADER.
     */
    protected CategoryInfo buildHeaderInfo(String title, String groupId, CategoryHeaderInfo headerData) {
        CategoryInfo.CategoryHeaderInfo info;
        if (ObjectsUtils.isNonNull(headerData)) {
            info = new CategoryInfo.CategoryHeaderInfo();
            info.text = headerData.getText();
            info.subText = headerData.getSubText();
            info.ctaText = headerData.getCtaText();
            info.iconUrl = headerData.getIconUrl();
        } else {
            info = null;
        }
        CategoryInfo headerInfo = new HeaderInfo(title, info);
        headerInfo.groupId = groupId;
        headerInfo.cardType = CategoryType.HEADER;
        headerInfo.isDisabled = true;
        return headerInfo;
    }

    /**
     * Parses a fare or the upper bound of a fare range like "100-200".
     */
    public int parseFare(String fare) {
        // Null or empty gives 0. Example: "100-200" has its last '-' at index 3, so parsing starts
        // at index 4 and reads "200", giving 200. "99.6" rounds to 100.
        if (fare != null && !fare.isEmpty()) {
            long round;
            if (fare.contains("-")) {
                int start = fare.lastIndexOf("-");
                if (start < fare.length()) {
                    start++;
                } else {
                    OLog.warn("Upfront fare: " + fare);
                }
                round = Math.round(Double.parseDouble(fare.substring(start).trim()));
            } else {
                round = Math.round(Double.parseDouble(fare));
            }
            return (int) round;
        }
        return 0;
    }

    /**
     * City and country code are added only when the session has a non-empty city, and the city is
     * upper-cased. service_type and app_version are always present.
     */
    private HashMap<String, String> buildCampaignParams(String param) {
        HashMap<String, String> params = new HashMap<>();
        CustomerSession session = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
        if (ObjectsUtils.isNonNull(session)) {
            String city = session.getCurrentCity();
            if (ObjectsUtils.isNotEmpty(city)) {
                params.put("city", city.toUpperCase());
                params.put("country_code", session.getCountryCode());
            }
        }

        params.put("service_type", param);
        params.put("app_version", "7.3.4");
        return params;
    }

    private static void noOpCallback(boolean enabled) {

    }

    public MutableLiveData<String> getBookingMessage() {
        return bookingMessage;
    }

    /**
     * These holders are created eagerly, so their getters never return null.
     */
    private final MutableLiveData<String> pendingMessage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> fetchingFaresLive = new MutableLiveData<>();
    private final MutableLiveData<String> walletTemplateLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> bookingReadyLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> titleRefreshLive = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> destinationClickEvent = new MutableLiveData<>();
    private final MutableLiveData<String> preselectedCategory = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshLive = new MutableLiveData<>();
    private final MutableLiveData<String> selectedOptionLive = new MutableLiveData<>();
    private final MutableLiveData<CouponApplyResponse> couponResult = new MutableLiveData<>();

    public MutableLiveData<String> getPendingMessage() {
        return pendingMessage;
    }

    public MutableLiveData<Boolean> getFetchingFaresLive() {
        return fetchingFaresLive;
    }

    public MutableLiveData<String> getWalletTemplateLive() {
        return walletTemplateLive;
    }

    public MutableLiveData<Integer> getRefreshIntervalLive() {
        // Returns the same object as getPageLive, so values set through either getter reach
        // observers of both.
        return getPageLive();
    }

    public MutableLiveData<Boolean> getBookingReadyLive() {
        return bookingReadyLive;
    }

    public MutableLiveData<Boolean> getTitleRefreshLive() {
        return titleRefreshLive;
    }

    public MutableLiveData<Event<Boolean>> getDestinationClickEvent() {
        return destinationClickEvent;
    }

    public MutableLiveData<String> getPreselectedCategory() {
        return preselectedCategory;
    }

    public MutableLiveData<Boolean> getRefreshLive() {
        return refreshLive;
    }

    public MutableLiveData<String> getSelectedOptionLive() {
        return selectedOptionLive;
    }

    public MutableLiveData<CouponApplyResponse> getCouponResult() {
        return couponResult;
    }

    private final MutableLiveData<String> couponCodeLive = new MutableLiveData<>();
    private String upsellCategoryId;
    private String upsellText;

    // The code of the coupon picked on the coupon sheet; cleared when the fare it was applied to changes.
    public MutableLiveData<String> getCouponCodeLive() {
        return couponCodeLive;
    }

    /**
     * Passes the coupon to the consent view model first, then records its code. A null coupon
     * clears both the field and couponCodeLive.
     */
    public void setSelectedCoupon(CouponApplyResponse coupon) {
        publishPricing(coupon);
        selectedCouponCode = coupon != null ? coupon.getCode() : null;
        couponCodeLive.setValue(selectedCouponCode);
    }

    // The offer type of the coupon priced for the category, e.g. "pass_subscription".
    public String getOfferType(String categoryId) {
        CategoryMap category = getCategoryDetails(categoryId);
        Pricing pricing = category != null ? category.getPricing() : null;
        Coupon2 coupon = pricing != null ? pricing.getCoupon() : null;
        return coupon != null ? coupon.getType() : null;
    }

    // The coupon sheet controller observes this bundle, filled with the trip, and opens the sheet with it.
    public void openCouponSheet(Bundle bundle) {
        // Posts the bundle only when it was filled; with no pickup location nothing is posted.
        if (fillState(bundle)) getBundleLive().setValue(bundle);
    }

    // Goes on with the booking once the user accepts the pending cancellation fee.
    public void continueBooking() {
    }

    public void setUpsellCategoryId(String upsellCategoryId) {
        this.upsellCategoryId = upsellCategoryId;
    }

    public void setUpsellText(String upsellText) {
        this.upsellText = upsellText;
    }

    public void showUpsellMessage(String message, boolean isBlocking) {
        // The message goes to pendingMessage whatever the blocking flag is.
        getPendingMessage().setValue(message);
    }

    public boolean showSearchDivider() {
        return true;
    }

    // The tall CTA panel template takes the large margin.
    public boolean isLargePanel() {
        // Also true when there is no category model, since getCtaTemplate then falls back to the
        // tall template.
        return TemplateType.TALL_SCREEN.getTemplateType().equals(getCtaTemplate());
    }

    private final MutableLiveData<Boolean> categoriesLoadedLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> lowAccuracyLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> noCategoryLive = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedPositionLive = new MutableLiveData<>();
    private final MutableLiveData<CategoryAnalytics.CategoryAnalyticsData> analyticsLive = new MutableLiveData<>();

    // The title the allocation screen shows for the booking of this category list: the live data the category
    // screen hands on as the allocation's alloc_title_text (and the outstation categories post to).
    public MutableLiveData<String> getAllocationTitleLive() {
        // The same object as getPackageIdLive, so values set through either getter reach observers
        // of both.
        return getPackageIdLive();
    }

    // The key of the category asset map the cards take their images from: the live data the map's cab markers take
    // their icons by (and the outstation categories post to).
    public MutableLiveData<String> getAssetMapKeyLive() {
        // The same object as getUpsellTypeLive, shared the same way.
        return getUpsellTypeLive();
    }

    public MutableLiveData<Boolean> getCategoriesLoadedLive() {
        return categoriesLoadedLive;
    }

    // True when the pickup location is too inaccurate to book from.
    public MutableLiveData<Boolean> getLowAccuracyLive() {
        return lowAccuracyLive;
    }

    // True when no category is available at the pickup.
    public MutableLiveData<Boolean> getNoCategoryLive() {
        return noCategoryLive;
    }

    // The city rides report their progress on the flag the categories' refresh handler observes.
    public MutableLiveData<Boolean> getProgressLive() {
        // The same object as getBlockerShownLive.
        return getBlockerShownLive();
    }

    // The position of the card to select in the category list.
    public MutableLiveData<Integer> getSelectedPositionLive() {
        return selectedPositionLive;
    }

    public MutableLiveData<CategoryAnalytics.CategoryAnalyticsData> getAnalyticsLive() {
        return analyticsLive;
    }

    // The first reason a category can't be booked, e.g. "CURRENTLY_UNAVAILABLE"; null when it can be.
    protected String getBookingType(List<String> unServiceableReasons) {
        // Null when the reason list is null or empty.
        return ObjectsUtils.isNotEmptyList(unServiceableReasons) ? unServiceableReasons.get(0) : null;
    }

    public abstract void clearData();

    public abstract void setCategoryConsent(String categoryId, boolean userAction);

    public abstract void showBlockerSheet();

    public abstract FareBreakUp getPricingSection(String categoryId);

    /**
     * Called by onRetryPricingChange when booking is re-enabled, and by handlePackageResult after
     * a negative upsell click.
     */
    public abstract void refreshCategory();

    /**
     * Called by handlePackageResult when the consent call is disabled after an upsell was shown.
     */
    public abstract void showUpsellSheet();

    public abstract void setPricingLoading(boolean loading);

    public abstract void setCardCount(int categoryCount);

    /**
     * getAppliedCoupon returns whatever this gives.
     */
    public abstract CouponApplyResponse getCoupon();

    public abstract FareBreakUp getFareBreakUp(String categoryId);

    public abstract void onCategoryChanged();

    public abstract boolean isCabAvailable();

    public abstract void updateFare(String categoryKey, String categoryName, double fareRange);

    public abstract boolean isBookingActive();

    /**
     * onCouponChanged calls this with true whenever the coin switch changes.
     */
    public abstract void setLoading(boolean isLoading);

}
