/*
 * Gson-mapped profile payload for the signed-in user: personal and corporate details, ban state,
 * voucher counts, side panel and navigation tabs, feature flags, payment and subscription data,
 * and offline settings. Through OrigParamsTrackable it also carries the request parameters and
 * timestamp that callers store with setOrigParams and setOrigTimeStamp. Validatable lets a caller
 * check it: isValid() needs a status, while isValid(Map) accepts any request parameters. Most
 * fields are read directly or through plain getters, and none of the methods derive values beyond
 * the corporate check.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.model.insurance.InsuranceAddOnData;
import com.lorvinor.customer.model.oe.prebook.BrasaNixOwner;
import com.lorvinor.customer.model.trackride.BookForSomeoneElse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yoda.model.profile.SubscriptionModel;
import yoda.payment.model.CountryAttributes;
import yoda.payment.model.PaymentResponse;
import yoda.rearch.models.InAppUpdateUserConfigData;
import yoda.rearch.models.TabData;
import yoda.rearch.olamap.data.OlaMapBlock;
import yoda.utils.ObjectsUtils;

public class ProfileDetailsResponse implements OrigParamsTrackable, Validatable {
    @SerializedName("profile_details")
    PersonalDetails personalDetails;
    /**
     * Unlike most flags here these two are boxed Boolean, so a missing key leaves null rather than
     * false, and unboxing one without a null check throws NullPointerException.
     */
    @SerializedName("deviceid_mandatory")
    public Boolean deviceIdMandatory;
    @SerializedName("location_mandatory")
    public Boolean locationMandatory;

    String status;
    String text;
    String header;
    @SerializedName("services")
    public ArrayList<TabData> services;

    @SerializedName("show_retry_progress")
    public boolean showAllocationProgress;
    @SerializedName("autocomplete_offset")
    public String autoCompleteSearchOffset;
    @SerializedName("branch_io_events_disable")
    public boolean isBranchEventDisabled;
    @SerializedName("moengage_events_enabled")
    public boolean isMoengageEventsEnabled;
    @SerializedName("bottom_nav_enabled")
    public boolean bottomNavEnabled;
    @SerializedName("bottom_nav_items")
    public List<TabData> bottomNavItems;
    @SerializedName("new_data_manager_enabled")
    public boolean newDataManagerEnabled;
    /**
     * Content metadata keyed by string; null when content_metadata is absent, so callers must
     * check before looking up a key.
     */
    @SerializedName("content_metadata")
    public Map<String,ContentMetadata> contentMetadata;
    @SerializedName("tokenization_enabled")
    public boolean isCardTokenizationEnabled;
    @SerializedName("ola_electric_owner")
    public BrasaNixOwner brasaNixOwner;

    @SerializedName("enable_dortarix")
    public boolean isDortaRixEnabled;

    @SerializedName("ola_map")
    public OlaMapBlock olaMap;

    @SerializedName("reactivated")
    public boolean isReactivated;

    @SerializedName("one_click_booking_enabled")
    public boolean isOneClickBookingEnabled;


    // Show force payment sheet on entering category page
    @SerializedName("show_force_payment_sheet")
    public boolean showForcePaymentSheetOnCategoryPage;

    /**
     * True only when corp_details was present and its isCorpUser flag is set; a missing
     * corp_details gives false rather than a NullPointerException.
     */
    public boolean isCorpUser() {
        if (corpProfile != null && corpProfile.isCorpUser) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns total_vouchers_count exactly as sent; nothing here adds up the per-service counts
     * below, so the total and those counts are not tied to each other.
     */
    public int getTotalOffersCount() {
        return totalOffersCount;
    }

    public boolean isForceLogout() {
        return isForceLogout;
    }

    /**
     * reason and requestType also map by field name or by request_type, and are read and written
     * through the plain accessors further down.
     */
    String reason;
    @SerializedName("request_type")
    String requestType;

    /**
     * Per-service voucher counts; being primitive ints, each is 0 when its key is absent.
     */
    @SerializedName("ola_auto_vouchers_count")
    public int olaAutoOffersCount;
    @SerializedName("olashuttle_vouchers_count")
    int shuttleOffersCount;
    @SerializedName("olacabs_vouchers_count")
    int cabOffersCount;
    @SerializedName("total_vouchers_count")
    int totalOffersCount;

    /**
     * Parameters of the request that produced this response, stored by setOrigParams; neither
     * isValid method reads them.
     */
    Map<String, String> origRequestParams;

    /**
     * Ignores the given parameters and returns true, so a stored copy of this response is never
     * rejected for having come from different request parameters.
     */
    @Override
    public boolean isValid(Map<String, String> current_request_params) {
        return true;
    }

    /**
     * Validity rests only on status, as judged by ObjectsUtils.isNotEmpty; a payload without the
     * status key fails while every other field may be missing.
     */
    @Override
    public boolean isValid() {
        return ObjectsUtils.isNotEmpty(status);
    }

    /**
     * Not annotated for JSON; stays 0 until setOrigTimeStamp stores a value.
     */
    long origTimeStamp;

    public FeatureConfig getFeatureConfig() {
        return featureConfig;
    }

    @SerializedName("feature_config")
    public FeatureConfig featureConfig;

    public String getExternalUserId() {
        return extUserId;
    }

    @SerializedName("ext_user_id")
    String extUserId;

    public long getOrigTimeStamp() {
        return origTimeStamp;
    }

    /**
     * Keeps the given map itself, not a copy, so later changes the caller makes to that map show
     * through here.
     */
    @Override
    public void setOrigParams(Map<String, String> current_request_params) {
        origRequestParams = current_request_params;
    }

    @Override
    public void setOrigTimeStamp(long val) {
        origTimeStamp = val;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<String> getPromotionalContentTags() {
        return promotionalContentTags;
    }

    /**
     * Ban details: message and type have getters, while the is_banned flag and the header below
     * are public fields.
     */
    @SerializedName("ban_message")
    String banMessage;
    @SerializedName("ban_type")
    String banType;
    @SerializedName("promotional_content_tags")
    ArrayList<String> promotionalContentTags;
    @SerializedName("corp_details")
    CorporateDetails corpProfile;
    /**
     * Primitive, so an absent state_id reads as 0 and an absent force_logout as false.
     */
    @SerializedName("state_id")
    int stateId;
    @SerializedName("force_logout")
    boolean isForceLogout;
    @SerializedName("share_booking_id")
    String shareBookingId;

    @SerializedName("is_banned")
    public boolean isBannedUser; // ban user

    @SerializedName("ban_message_header")
    public String banHeader; // ban user header

    /**
     * Side panel item list and a map of SidePanelItem attributes keyed by string; both are null
     * when their keys are absent.
     */
    @SerializedName("side_panel_items")
    ArrayList<String> sidePanelItems;

    @SerializedName("side_panel_items_attrs")
    HashMap<String, SidePanelItem> sidePanelItemAttrs;

    @SerializedName("in_app_rating")
    public InAppRatingModel inAppRating;

    @SerializedName("country_attributes")
    public CountryAttributes countryAttributes;

    @SerializedName("in_app_update_config")
    public InAppUpdateUserConfigData inAppUpdateUserConfigData; // in-app updates

    /**
     * Declared as LinkedHashMap, so Gson keeps the keys in the order they appear in the JSON.
     */
    @SerializedName("subscription_details")
    public LinkedHashMap<String, SubscriptionModel> subscriptionDetails;

    @SerializedName("multiple_booking_dialog")
    public boolean showMultipleBookingDialog;

    @SerializedName("pickup_notes_enabled")
    public boolean pickupNotesEnabled;

    @SerializedName("dq_screen_btn_type")
    public int mDqScreenButtonType;

    @SerializedName("show_notif")
    public boolean showLocalNotif;

    /**
     * Insurance add-on data keyed by string, also a LinkedHashMap so JSON key order is kept.
     */
    @SerializedName("add_on_data")
    public LinkedHashMap<String, InsuranceAddOnData> mInsuranceAddOnData;

    @SerializedName("payment_partner_id")
    public String paymentPartnerId;

    @SerializedName("payment_response")
    public PaymentResponse paymentResponse;

    @SerializedName("loaded_om")
    public boolean hasEverRechargedOlaMoney;

    @SerializedName("auth_enabled_categories")
    public List<String> authEnabledCategories;

    @SerializedName("om_user_type")
    public String omUserType;

    @SerializedName("loc_track")
    public boolean trackLoc;

    @SerializedName("bfse")
    public BookForSomeoneElse bookForSomeoneElse;

    public boolean isCached;

    public String getBanMessage() {
        return banMessage;
    }

    public String getBanType() {
        return banType;
    }

    public CorporateDetails getCorpProfile() {
        return corpProfile;
    }

    public PersonalDetails getPersonalDetails() {
        return personalDetails;
    }

    public String getShareBookingId() {
        return shareBookingId;
    }

    public int getStateId() {
        return stateId;
    }

    public ArrayList<String> getSidePanelItems() {
        return sidePanelItems;
    }

    public HashMap<String, SidePanelItem> getSidePanelItemAttrs() {
        return sidePanelItemAttrs;
    }

    /** Whether the user has a Wi-Fi profile, which the profile screen then offers to manage. */
    @SerializedName("wifi_profile_present")
    public boolean wifiProfilePresent;

    public boolean isWifiProfilePresent() {
        return wifiProfilePresent;
    }

    public LinkedHashMap<String, SubscriptionModel> getSubscriptionDetails() {
        return subscriptionDetails;
    }

    @SerializedName(value = "app_feedback_enable")
    public boolean appFeedbackEnable;

    @SerializedName("offline_wifi_allowed")
    public boolean offlineWifiAllowed;

    /**
     * The initializer makes this default true: Gson builds the object through its no-argument
     * constructor, so the value stays true when offline_4g_allowed is missing and changes only
     * when the key is sent.
     */
    @SerializedName("offline_4g_allowed")
    public boolean offline4gAllowed = true;

    @SerializedName("offline_number")
    public String offlineNumber;

    @SerializedName("offline_message_text")
    public String offlineMessageText;

    @SerializedName("offline_hash")
    public String offlineHash;

    /**
     * Primitive int, so an absent offline_intro_count reads as 0.
     */
    @SerializedName("offline_intro_count")
    public int offlineIntroCount;

    @SerializedName("offline_enabled")
    public boolean offlineEnabled;

    /** The user holds an active Select membership. */
    @SerializedName("active_select")
    public boolean activeSelect;

    /**
     * First-ride voucher flag, code and message are private and have no accessors here.
     */
    @SerializedName("first_ride_voucher_apply")
    private boolean firstRideVoucherApply;
    @SerializedName("first_ride_voucher_code")
    private String firstRideVoucherCode;
    @SerializedName("first_ride_voucher_msg")
    private String firstRideVoucherMsg;
}
