/*
 * Plain data holder filled by Gson from JSON. Each @SerializedName gives the JSON key to use where
 * it differs from the field name. The nested static classes hold per-cab options, per-package
 * fares, time slots and strip texts. CabModel, TripPackageModel, SlotDetailModel and StripModel
 * each have a Parcel wrapper in a sibling $$Parcelable class, and that wrapper copies every one of
 * their fields. A field added to one of these four classes must also be added to its wrapper's
 * write and read.
 */
package com.lorvinor.customer.outstation.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class OutstationCabOptionModel {

    //Start of TripPackageModel class
    public static class TripPackageModel {
        /**
         * The JSON key "enabled" maps here, and the Parcel wrapper stores the value as 1 or 0.
         */
        @SerializedName("enabled")
        public boolean isCabEnabled;

        @SerializedName("price")
        public String tripFare;

        @SerializedName("cabs_left_text")
        public String cabsLeftText;

        @SerializedName("cabs_left_text_color")
        public String cabsLeftTextColor;

        @SerializedName("demand_text")
        public String demandText;

        @SerializedName("alert_sub_text")
        public String alertSubText;

        /**
         * This field has no annotation, so Gson matches the JSON key "description" by the field
         * name itself.
         */
        public String description;
    }
    //End of TripPackageModel class

    //Start of CabModel class
    public static class CabModel {
        @SerializedName("enabled")
        public boolean isEnabled;

        @SerializedName("show_merchandising_banner")
        public boolean isMerchandise;

        @SerializedName("sub_category_selection_title")
        public String cabCategorySelectionTitle;

        @SerializedName("sub_category_text")
        public String subCategoryText;

        @SerializedName("category_text")
        public String categoryText;

        @SerializedName("default_text")
        public String defaultText;

        @SerializedName("default_sub_category_id")
        public String subCategoryId;

        /**
         * When parcelled, each value in this map is written through the TripPackageModel wrapper
         * with the same IdentityCollection.
         */
        @SerializedName("fare_estimates")
        public Map<String, TripPackageModel> fareEstimates;

        /**
         * A CabModel can hold further CabModels here, and its wrapper reads and writes them
         * recursively.
         */
        @SerializedName("sub_categories")
        public Map<String, CabModel> subCategories;

        @SerializedName("alert_text")
        public String alertText;

        @SerializedName("merchandizing_text")
        public String merchandizingText;

        @SerializedName("car_model_text")
        public String carModelText;

        @SerializedName("category_description")
        public String categoryDescription;

        /**
         * The Parcel wrapper writes this list as a count followed by the strings, using -1 for
         * null.
         */
        @SerializedName("category_order")
        public List<String> categoryOrder;

        @SerializedName("category_id")
        public String categoryId;
    }
    //End of CabModel class

    //Start of SlotDetailModel class
    public static class SlotDetailModel {
        @SerializedName("slot_name")
        public String slotName;

        /**
         * When this model is parcelled, each SlotInfo is handled by SlotInfo$$Parcelable.
         */
        @SerializedName("timing")
        public List<SlotInfo> timings;

        @SerializedName("next_slot_diff")
        public int nextSlotDiff;
    }
    //End of SlotDetailModel

    @SerializedName("available_cabs")
    public List<CabModel> availableCabs;
    @SerializedName("pickupmode_text")
    public String pickupModeText;
    @SerializedName("trip_types")
    public Map<String, RideType> tripTypes;

    @SerializedName("calender_start_time")
    public long calenderStartTime;

    @SerializedName("min_trip_time")
    public int minTripTime;

    @SerializedName("default_pickup_time")
    public long defaultPickupTime;

    @SerializedName("default_drop_time")
    public long defaultDropTime;

    @SerializedName("default_drop_days")
    public String defaultDropDays;

    @SerializedName("trip_display_sequence")
    public List<String> tripDisplaySequence;

    @SerializedName("trip_selection_text")
    public String tripSelectionTitle;

    @SerializedName("cab_selection_text")
    public String cabSelectionTitle;

    @SerializedName("strip_subtext_map")
    public List<StripModel> stripSubtext;

    @SerializedName("pickup")
    public Map<String, DropSlotsModel.SlotsModel> pickupSlots;

    @SerializedName("slot_sequence")
    public List<String> slotSequence;

    @SerializedName("strip_info")
    public Map<String, StripInfo> stripInfo;



    /**
     * Two plain strings, and its wrapper writes text before url.
     */
    public static class StripModel {
        @SerializedName("text")
        public String text;
        @SerializedName("url")
        public String url;
    }
}
