/*
 * Holds the outstation category response that Gson fills from the snake_case keys in the
 * annotations. Per-category data sits in string-keyed maps: catMap holds one CategoryInfoModel per
 * key, catMetadata holds metadata, and categoryFeatureTemplates holds a list of FeaturesItem per
 * key. Alongside these sit flat trip fields, calendar timings, trip types and display strings, all
 * public and mutable. Any key missing from the JSON leaves its field null, zero or false.
 */
package yoda.rearch.models.outstation.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.DiscoveryCategoryCta;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.FeaturesItem;
import yoda.rearch.models.MerchandisingCategoryData;
import yoda.rearch.models.CategoriesData;
import yoda.rearch.models.CategoryGroup;
import yoda.rearch.models.Discovery;
import yoda.rearch.models.calendar.CalendarTimingModel;

public class OutstationCategoryModel {

    @SerializedName("drop_city")
    public String dropCity;

    @SerializedName("pickup_city")
    public String pickupCity;

    /**
     * Kept as a long, so a large epoch-style numeric value fits without overflow.
     */
    @SerializedName("pickup_time")
    public long pickupTime;

    @SerializedName("min_trip_time")
    public int minTripTime;

    @SerializedName("nca")
    public int nextCallAfter;

    @SerializedName("outstation_estimate_id")
    public String outstationEstimateId;

    @SerializedName("default_category")
    public String defaultCategory;

    @SerializedName("category_metadata")
    public HashMap<String, CategoryMetadata> catMetadata;

    /**
     * Each value nests a CategoryInfoModel, so one response carries every category's texts, flags
     * and fare estimates together.
     */
    @SerializedName("category_map")
    public HashMap<String, CategoryInfoModel> catMap;

    @SerializedName("category_asset_map_key")
    public String categoryAssetMapKey;

    @SerializedName("category_feature_templates")
    public HashMap<String, ArrayList<FeaturesItem>> categoryFeatureTemplates;

    @SerializedName("feature_template")
    public HashMap<String, String> featureTemplate;

    @SerializedName("cat_group")
    public ArrayList<CategoryGroup> catGroup;

    @SerializedName("ride_later_enabled")
    public boolean rideLaterEnabled;

    @SerializedName("asap_zone")
    public boolean asapZone;

    @SerializedName("merchandising")
    public MerchandisingCategoryData merchandisingCategoryData;

    @SerializedName("alloc_title_text")
    public String allocationTitleText;

    @SerializedName("assured_pickup_timings")
    public CalendarTimingModel assuredPickupTimings;

    @SerializedName("booking_review_disabled")
    public boolean bookingReviewDisabled;

    @SerializedName("categories")
    public List<CategoriesData> categories;

    @SerializedName("trip_types")
    public List<TripTypes> tripTypes;

    @SerializedName("discovery")
    public Discovery discoveryData;

    @SerializedName("disclaimer_strip")
    public FeaturesItem disclaimerStripInfo;

    @SerializedName("pickup_timings")
    public CalendarTimingModel pickupTimings;

    /**
     * Plain list of strings that is read as-is, with no checks against the keys of catMap.
     */
    @SerializedName("assurance_applicable_categories")
    public ArrayList<String> assuranceApplicableCategories;

    @SerializedName("assurance_pickup_time_interval")
    public int assurancePickupTimeInterval;

    @SerializedName("disclaimer_texts")
    public HashMap<String, FeaturesItem> assuredDisclaimerData;

    @SerializedName("discovery_cabs_cta")
    public Map<String, DiscoveryCategoryCta> discoveryCategoryCta;

    @SerializedName("error_cards")
    public List<ErrorCards> errorCards;

    /**
     * The initializer only takes effect when an instance is built through the no-arg constructor.
     * When the key is absent, the field then stays false.
     */
    @SerializedName("enable_pricing_on_payment_change")
    public boolean enablePricingOnPaymentChange=false;

    /**
     * An explicit no-arg constructor lets Gson create the object through it, so field initializers
     * such as enablePricingOnPaymentChange run before JSON values are applied.
     */
    public OutstationCategoryModel() {
    }
}
