package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

import java.util.List;
import java.util.Map;

/**
 * Plain field holder with public mutable fields and no constructor logic. Every field is null,
 * false or 0 until something assigns it.
 */
public class OutstationCabOptionModel {

    //Start of TripPackageModel class
    public static class TripPackageModel {
        @c("enabled")
        public boolean isCabEnabled;

        /**
         * The fare is held as a String, so any comparison or arithmetic on it needs parsing first
         * and has to handle null.
         */
        @c("price")
        public String tripFare;

        @c("cabs_left_text")
        public String cabsLeftText;

        @c("cabs_left_text_color")
        public String cabsLeftTextColor;

        @c("demand_text")
        public String demandText;

        @c("alert_sub_text")
        public String alertSubText;

        public String description;
    }
    //End of TripPackageModel class

    //Start of CabModel class
    public static class CabModel {
        @c("enabled")
        public boolean isEnabled;

        @c("show_merchandising_banner")
        public boolean isMerchandise;

        @c("sub_category_selection_title")
        public String cabCategorySelectionTitle;

        @c("sub_category_text")
        public String subCategoryText;

        @c("category_text")
        public String categoryText;

        @c("default_text")
        public String defaultText;

        @c("default_sub_category_id")
        public String subCategoryId;

        @c("fare_estimates")
        public Map<String, TripPackageModel> fareEstimates;

        /**
         * Each value is itself a CabModel, so the structure nests to any depth. Its Parcelable
         * writer and reader recurse through this map.
         */
        @c("sub_categories")
        public Map<String, CabModel> subCategories;

        @c("alert_text")
        public String alertText;

        @c("merchandizing_text")
        public String merchandizingText;

        @c("car_model_text")
        public String carModelText;

        @c("category_description")
        public String categoryDescription;

        /**
         * This list keeps its order through the Parcelable round trip, while the maps here come
         * back as HashMaps.
         */
        @c("category_order")
        public List<String> categoryOrder;

        @c("category_id")
        public String categoryId;
    }
    //End of CabModel class

    //Start of SlotDetailModel class
    public static class SlotDetailModel {
        @c("slot_name")
        public String slotName;

        @c("timing")
        public List<SlotInfo> timings;

        @c("next_slot_diff")
        public int nextSlotDiff;
    }
    //End of SlotDetailModel

    @c("available_cabs")
    public List<CabModel> availableCabs;
    @c("pickupmode_text")
    public String pickupModeText;
    @c("trip_types")
    public Map<String, RideType> tripTypes;

    @c("calender_start_time")
    public long calenderStartTime;

    @c("min_trip_time")
    public int minTripTime;

    @c("default_pickup_time")
    public long defaultPickupTime;

    @c("default_drop_time")
    public long defaultDropTime;

    @c("default_drop_days")
    public String defaultDropDays;

    @c("trip_display_sequence")
    public List<String> tripDisplaySequence;

    @c("trip_selection_text")
    public String tripSelectionTitle;

    @c("cab_selection_text")
    public String cabSelectionTitle;

    @c("strip_subtext_map")
    public List<StripModel> stripSubtext;

    @c("pickup")
    public Map<String, DropSlotsModel.SlotsModel> pickupSlots;

    @c("slot_sequence")
    public List<String> slotSequence;

    @c("strip_info")
    public Map<String, StripInfo> stripInfo;



    public static class StripModel {
        @c("text")
        public String text;
        @c("url")
        public String url;
    }
}
