/*
 * Gson model for the outstation pre-booking response: estimate texts and amount, pricing, add-on
 * offers, advance payment, tag preferences, notes-style sections, an FAQ link and blocker sheets
 * keyed by string. Nested static classes shape the sub-objects, and the Notes type is reused for
 * notes, benefits and terms. Only Notes carries @Parcel, which pairs it with
 * OutstationPreBookingModel$Notes$$Parcelable; the outer model and the other nested types carry no
 * such annotation.
 */
package yoda.rearch.models.outstation.booking;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.pricing.Pricing;
import yoda.utils.ObjectsUtils;

public class OutstationPreBookingModel implements Validatable {

    @SerializedName("estimate_amount")                 public String amount;
    @SerializedName("estimate_header")                 public String estimateHeader;
    @SerializedName("estimate_sub_header")             public String estimateSubHeader;
    @SerializedName("disclaimer_text")                 public String disclaimerStrip;
    @SerializedName("addon_details")                   public AddOns addOns;
    @SerializedName("advance_payment_details")         public AdvancePaymentDetails advancePaymentDetails;
    @SerializedName("rate_card_id")                    public String rateCardId;
    @SerializedName("pricing")                         public Pricing pricing;
    @SerializedName("cat_panel_template")              public String ctaPanelTemplate;
    @SerializedName("outstation_estimate_id")          public String outstationEstimateId;
    /**
     * Blocker sheets arrive as a JSON object whose keys map to BookingBlockerSheetData entries.
     */
    @SerializedName("booking_blocker_sheet")           public HashMap<String, BookingBlockerSheetData> bookingBlockerSheetData;
    @SerializedName("header_image_url")                public String headerImageUrl;
    @SerializedName("tag_list")                        public List<PreferencesTagsData> tagList;
    @SerializedName("notes")                           public Notes notes;
    @SerializedName("benefits")                        public Notes benefits;
    @SerializedName("title")                           public String title;
    @SerializedName("faq")                             public Faq faq;
    @SerializedName("terms_and_conditions")            public Notes termsAndConditionsDetails;
    @SerializedName("place_url")                       public String placeUrl;

    /**
     * Valid whenever pricing is present; every other field, including the estimate amount, may be
     * missing.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNonNull(pricing);
    }

    public static class Faq {
        @SerializedName("text")
        public String text;

        @SerializedName("url")
        public String url;

    }

    @Parcel
    public static class Notes  {
        @SerializedName("header")
        public String header;

        @SerializedName("items")
        public List<String> items;
    }

    public static class PreferencesTagsData {
        @SerializedName("text")
        public String text;

        @SerializedName("applied")
        public boolean isApplied;

        @SerializedName("id")
        public String tagId;

    }

    public static class AdvancePaymentDetails {
        /**
         * amount is numeric here, unlike the string estimate amount on the outer model, and
         * displayAmountText is a separate string field.
         */
        @SerializedName("amount")   public double amount;
        @SerializedName("label")    public String label;
        @SerializedName("display_amount_text") public String displayAmountText;

    }
    public static class AddOns {
        @SerializedName("addon_list")
        public List<AddOnModel> addonList;

        @SerializedName("title")
        public String title;

        @SerializedName("sub_title")
        public String subTitle;

        @SerializedName("bottom_sheet_key")
        public String bottomSheetKey;

    }
}
