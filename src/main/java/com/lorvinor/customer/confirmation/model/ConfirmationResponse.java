package com.lorvinor.customer.confirmation.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.insurance.ConsentActionSheetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import yoda.rearch.models.BookingBlockerSheetData;

/**
 * The fare estimates of a confirmation request: its status ("SUCCESS" or "FAILURE"), the estimate
 * of each category id, the order the categories are offered in, the add-ons of each category and
 * the sheets shown before booking.
 */
public class ConfirmationResponse {

    @SerializedName("status")
    public String status;

    @SerializedName("estimates")
    public LinkedHashMap<String, CategoryEstimate> estimates;

    @SerializedName("order")
    public ArrayList<String> mOrder;

    @SerializedName("add_ons_data")
    public HashMap<String, AddOnData> addOnsData;

    @SerializedName("upsell_card")
    public UpsellCard upsellCard;

    @SerializedName("outstanding_amount_text")
    public String outStandingAmountText;

    @SerializedName("currency")
    public String mCurrencyString;

    @SerializedName("consent_action_sheet")
    public ArrayList<ConsentActionSheetData> mConsentActionSheetData;

    @SerializedName("category_price_estimates")
    public HashMap<String, Float> mCategoryPriceEstimates;

    @SerializedName("booking_blocker_sheet")
    public HashMap<String, BookingBlockerSheetData> bookingBlockerSheet;

    /**
     * The add-ons offered with one category: its packages, the text shown for them and the cart
     * they are booked in.
     */
    public static class AddOnData {
        @SerializedName("add_on_packages")
        public ArrayList<AddOnPackage> addOnPackages;

        @SerializedName("add_on_display_text")
        public String addOnDisplayText;

        @SerializedName("cart_id")
        public String cartId;
    }

    /**
     * One add-on package, for example of type "insurance", and whether the user consented to it.
     */
    public static class AddOnPackage {
        @SerializedName("package_id")
        public String packageId;

        @SerializedName("type")
        public String type;

        @SerializedName("is_add_on_consent")
        public boolean isAddOnConsent;
    }
}
