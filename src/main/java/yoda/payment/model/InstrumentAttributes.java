/*
 * Holds the attributes of one payment instrument as public mutable fields, filled from JSON by
 * Gson through the @SerializedName keys and carried across Android components by Parceler, with
 * InstrumentAttributes$$Parcelable writing and reading the fields one by one. The nested Builder
 * gives a way to create an instance with a handful of its text fields set.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

import org.parceler.Parcel;

/**
 * Parceler's wrapper creates instances through the implicit no-arg constructor and sets the public
 * fields directly, so these fields need to stay public and assignable for it.
 */
@Parcel
public class InstrumentAttributes {

    @SerializedName("type")
    public String type;

    @SerializedName("mode")
    public String mode;

    /**
     * Bound to the JSON key label, not to the field name.
     */
    @SerializedName("label")
    public String compactLabel;

    @SerializedName("status")
    public String status;

    /**
     * A nullable Boolean, so a missing key stays null rather than false; the parcel wrapper keeps
     * this third state by writing a presence marker.
     */
    @SerializedName("secured")
    public Boolean secured = null;

    /** The user's standing-instruction (autopay) consent on this card; null when never asked. */
    @SerializedName("si_consent")
    public Boolean siConsent = null;

    /**
     * Defaults to true, so when Gson builds the object through the no-arg constructor and the key
     * is absent, CVV stays required.
     */
    @SerializedName("cvv_required")
    public boolean cvvRequired = true;

    @SerializedName("default_instrument_type")
    public String defaultInstrumentType;

    @SerializedName("sub_group")
    public String subGroup;

    @SerializedName("exp_mon")
    public String expMon;

    @SerializedName("available_in")
    public List<String> availableIn;

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("sub_type")
    public String subType;

    /**
     * Has no annotation, so Gson takes the JSON key from its field naming policy; the Builder sets
     * it directly.
     */
    public String addCardFlowType;

    public String description;

    /**
     * Bound to the key sub_title_color despite the field name.
     */
    @SerializedName("sub_title_color")
    public String textColor;

    @SerializedName("new_title")
    public String newTitle;

    @SerializedName("new_sub_title")
    public String newSubTitle;

    @SerializedName("third_party_vpa")
    public boolean thirdPartyVPA;

    @SerializedName("third_party_wallet_ins")
    public boolean isThirdPartyWallet;

    /**
     * A String kept alongside the boolean expired, each filled from its own key; nothing in this
     * class keeps the two in step.
     */
    @SerializedName("is_expired")
    public String isExpired;

    // Card

    @SerializedName("brand")
    public String brand;

    @SerializedName("exp_yr")
    public String expYr;

    @SerializedName("expired")
    public boolean expired;

    @SerializedName("mask")
    public String mask;

    @SerializedName("title_with_nick_name")
    public String titleWithNickName;

    @SerializedName("card_bin")
    public String cardBin;

    @SerializedName("name_on_card")
    public String nameOnCard;

    @SerializedName("non_trusted")
    public boolean nonTrusted;

    @SerializedName("payment_networks")
    public List<String> paymentNetworks;

    // Netbanking

    @SerializedName("bank_code")
    public String bankCode;

    /**
     * Bound to the JSON key ifsc.
     */
    @SerializedName("ifsc")
    public String bankIfsc;

    /**
     * Filled by the Builder through its packageName setter.
     */
    @SerializedName("package_name")
    public String upiPackageName;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("token")
    public String token;

    @SerializedName("cta")
    public String cta;

    @SerializedName("error_text")
    public String errorText;

    @SerializedName("offer_description")
    public String offerDescription;

    @SerializedName("auth_methods")
    public List<String> authMethods;

    @SerializedName("icon_url")
    public String iconUrl;

    // UPI

    @SerializedName("preferred")
    public List<String> preferredFor;

    @SerializedName("vpa")
    public String vpa;

    @SerializedName("vpa_source")
    public String vpaSource;

    @SerializedName("pre_auth_amount")
    public String preAuthAmount;

    @SerializedName("unique_account_hash")
    public String uniqueAccountHash;

    @SerializedName("dortarix_registration_request_id")
    public String dortarixRegistrationRequestId;

    @SerializedName("user_set_instrument")
    public boolean isUserSetInstrument;

    /**
     * Has no annotation, so its JSON key comes from Gson's naming policy; the Builder can set it.
     */
    public String accountNumber;

    /**
     * Declared as a concrete HashMap; the parcel reader rebuilds it as a HashMap of string keys to
     * Gateway values, or null when a negative size was written.
     */
    @SerializedName("gateway")
    public HashMap<String, Gateway> gateway;

    /**
     * Collects eleven text values and copies them into a new InstrumentAttributes in build; each
     * setter overwrites any earlier value and returns this for chaining.
     */
    public static class Builder {
        private String title;
        private String subTitle;
        private String offerDescription;
        private String textColor;
        private String type;
        private String subType;
        private String addCardFlowType;
        private String description;
        private String packageName;
        private String bankIfsc;
        private String accountNumber;

        public Builder accountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
            return this;
        }

        public Builder addCardFlowType(String addCardFlowType) {
            this.addCardFlowType = addCardFlowType;
            return this;
        }

        public Builder bankIfsc(String bankIfsc) {
            this.bankIfsc = bankIfsc;
            return this;
        }

        /**
         * Each call returns a new instance; values never set stay null, and fields outside the
         * Builder keep their class defaults, such as cvvRequired true and secured null. The
         * Builder is not reset, so it can be reused.
         */
        public InstrumentAttributes build() {
            InstrumentAttributes instrumentAttributes = new InstrumentAttributes();
            instrumentAttributes.title = title;
            instrumentAttributes.subTitle = subTitle;
            instrumentAttributes.offerDescription = offerDescription;
            instrumentAttributes.textColor = textColor;
            instrumentAttributes.type = type;
            instrumentAttributes.subType = subType;
            instrumentAttributes.addCardFlowType = addCardFlowType;
            instrumentAttributes.description = description;
            instrumentAttributes.upiPackageName = packageName;
            instrumentAttributes.bankIfsc = bankIfsc;
            instrumentAttributes.accountNumber = accountNumber;
            return instrumentAttributes;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder offerDescription(String offerDescription) {
            this.offerDescription = offerDescription;
            return this;
        }

        /**
         * Sets the value that build copies into upiPackageName.
         */
        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder subTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder subType(String subType) {
            this.subType = subType;
            return this;
        }

        public Builder textColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }
    }

}
