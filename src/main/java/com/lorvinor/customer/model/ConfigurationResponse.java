/*
 * Holds the app configuration sent by the server. Gson fills each field from the JSON key named in
 * its @SerializedName, and nested static classes hold the grouped blocks such as email
 * verification, edit pickup, live location and the discovery tab cards. Callers read most members
 * directly as public fields. A few members are private and reached only through getters, and some
 * getters supply a fallback when the value is absent or unusable: offer card count 3, way points 2
 * and a fixed store package. The OrigParamsTrackable setters keep the request parameters and
 * timestamp the caller hands in, and both Validatable checks accept every instance.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.model.communication_hub.PostCallParams;
import com.lorvinor.customer.model.permission.Permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.model.citytextconfig.CityTextConfig;
import yoda.nogps.NudgeConfigData;
import yoda.payment.model.SiWebUrl;
import yoda.payment.model.TokenizationMetadata;
import yoda.rearch.models.CategoryFeatureSummaryConfig;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.ConfigurationResponseKt;
import yoda.rearch.models.InAppUpdateConfig;
import yoda.rearch.models.InstrumentOrderInNudgeSheet;
import yoda.rearch.models.pricing.FooterData;
import yoda.utils.ObjectsUtils;

/**
 * Both validity checks return true, so acceptance never depends on which keys the server sent. An
 * absent key leaves an object field null and a number or boolean field at its initial value, which
 * is 0 or false where none is written.
 */
public class ConfigurationResponse extends ConfigurationResponseKt implements OrigParamsTrackable, Validatable {
    @SerializedName("jio_config")
    public com.lorvinor.customer.jio.model.JioConfigResponse mJioConfigResponse;

    /**
     * A list of instrument names as sent; it is null when the key is absent, so callers must check
     * before iterating.
     */
    @SerializedName("change_pymt_disable_instruments")
    public ArrayList<String> changePaymentDisableInstruments;

    @SerializedName("change_pymt_disable_disclaimer")
    public ChangePaymentDisableDisclaimer changePaymentDisableDisclaimer;

    @SerializedName("request_type")
    public String requestType;

    /**
     * The wait time is kept as text, not as a number. Any arithmetic on it needs parsing by the
     * caller, and null means the key was absent.
     */
    @SerializedName("wait_time")
    public String waitingTime;

    @SerializedName("wait_time_text")
    public String waitingTimeText;

    /**
     * The three policy links are plain strings taken as sent, with no URL check in this class.
     */
    @SerializedName("cookie_policy")
    public String cookiePolicyUrl;

    @SerializedName("terms_of_service")
    public String termsOfServiceUrl;

    @SerializedName("privacy_policy")
    public String privacyPolicyUrl;

    @SerializedName("os_coupon_header")
    public String outstationCouponHeader;

    @SerializedName("safety_toolkit")
    public SafetyToolKit safetyToolkit;

    /**
     * A long that stays 0 when the key is absent, since no initial value is set.
     */
    @SerializedName("payment_status_poll_time_sec")
    public long paymentStatusPoolTimeInSec;

    @SerializedName("meta_analytics_events")
    public ArrayList<String> metaAnalyticsEvents;

    @SerializedName("cus_live_location")
    public LiveLocation customerLiveLocation;

    @SerializedName("card_message")
    public CardMessages cardMessage;

    @SerializedName("expired_text")
    public ExpiredCardMessages expiredCardBlock;

    @SerializedName("edit_pickup")
    public EditPickupFlow editPickupFlow;

    @SerializedName("emergency_contacts")
    public EmergencyContacts emergencyContacts;

    @SerializedName("emergency_config")
    public EmergencyConfig emergencyConfig;

    @SerializedName("analytics_events")
    public ArrayList<String> analyticsEvents;

    /** The tabs of the notification inbox, in order; the app's own list is used when absent. */
    @SerializedName("notification_tags")
    public ArrayList<String> mNotificationTags;

    @SerializedName("analytics_events_branch")
    public ArrayList<String> branchAnalyticsEvents;

    /**
     * Defaults to 3 when the key is absent, because the object is built through its constructor
     * and Gson only overwrites keys present in the JSON.
     */
    @SerializedName("sos_buffer_time")
    public int sosBufferTime = 3;

    @SerializedName("valid_domains")
    public QrValidDomains validDomains;

    /**
     * The initial values 5 and 180 stand when these keys are absent. The names give both values in
     * seconds.
     */
    @SerializedName("ivr_poll_duration")
    public long ivrPollDurationInSec = 5;

    @SerializedName("ivr_poll_timeout")
    public long ivrPollTimeoutInSec = 180;

    /**
     * Falls back to 5000 when the key is absent. No unit conversion happens here, so the caller
     * decides how the number is read.
     */
    @SerializedName("deeplink_fetch_timeout")
    public long deeplinkFetchTimeoutInSec = 5000;

    /**
     * A double that stays 0.0 when the key is absent; the soft-allocation zoom below behaves the
     * same way.
     */
    @SerializedName("zone_zoom_threshold")
    public double zoneZoomDistanceThreshold;

    @SerializedName("payment_communication")
    public Map<String, String> paymentCommunication;

    /**
     * Each key maps to a list of gateway names. A key missing from the map yields null from get,
     * not an empty list.
     */
    @SerializedName("payment_gateways")
    public Map<String, List<String>> paymentGateWayConfig;

    @SerializedName("rental")
    public Rental rentalTexts;

    @SerializedName("feedback_desc_map")
    public Map<String, String> feedbackDescriptionMap;

    @SerializedName("sa_zoom_threshold")
    public double softAllocationDefaultZoom;

    /**
     * The seven metadata maps from here down all hold TabMetaDeta entries keyed by a string. Two
     * of them are declared as HashMap and five as Map.
     */
    @SerializedName("black_strip_metadata")
    public HashMap<String, TabMetaDeta> blackStripMetaData;

    @SerializedName("side_panel_tab_metadata")
    public HashMap<String, TabMetaDeta> sidePanelMetaData;

    @SerializedName("bottom_nav_metadata")
    public Map<String, TabMetaDeta> bottomNavMetadata;

    @SerializedName("history_tab_metadata")
    public Map<String, TabMetaDeta> historyTabMetaData;

    @SerializedName("deeplink_metadata")
    public Map<String, TabMetaDeta> deepLinkMetadata;

    @SerializedName("tab_metadata")
    public Map<String, TabMetaDeta> tabMetaData;

    @SerializedName("url_metadata")
    public Map<String, TabMetaDeta> urlMetaData;

    /**
     * The smart zoom thresholds arrive as strings, so callers must parse them. Either one is null
     * when its key is absent.
     */
    @SerializedName("threshold_zoom_cab_number")
    public String mSmartZoomFocusedCarThreshold;

    // Settings of the legacy booking screen.

    @SerializedName("threshold_zoom_eta")
    public String mSmartZoomEtaThreshold;

    /**
     * Like the thresholds above, the expiry time and the favourite count are strings, not numbers.
     */
    @SerializedName("pickup_suggestion_expiry_time")
    public String mPickupSuggestionExpiryTime;

    @SerializedName("max_fav_count")
    public String mMaxFavCount;

    /**
     * These polling intervals are ints and are 0 when their keys are absent.
     */
    @SerializedName("peak_polling_interval")
    public int mPeakPollingInterval;

    @SerializedName("citywise_fare_polling_interval")
    public int mCitywiseFarePollingInterval;

    /**
     * Read back through the three getters below, which return these values without any fallback.
     */
    @SerializedName("shuttle_track_ride_polling")
    public int shuttleTrackRidePolling;

    @SerializedName("pool_track_ride_polling")
    public int poolTrackRidePolling;

    @SerializedName("share_track_ride_polling")
    public int shareTrackRidePolling;

    @SerializedName("shuttle_call_center_number")
    public String shuttleCallCenterNumber;

    /**
     * Benefit lists for the select carousels, declared with full package names; null when absent.
     */
    @SerializedName("select_carousel_full")
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> selectCarouselFull;

    @SerializedName("select_carousel_trial")
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> selectCarouselTrial;

    @SerializedName("select_carousel_expiring_soon")
    public ExpiringSoonCarouselTexts selectCarouselExpiringSoon;

    @SerializedName("select_carousel_expired")
    public ExpiredCarouselTexts selectCarouselExpired;

    @SerializedName("select_expire_texts")
    public com.lorvinor.customer.select.model.ExpireTexts mExpireTexts;

    @SerializedName("select_card_pack_benefits")
    public java.util.List<com.lorvinor.customer.select.model.SelectBenefitItem> selectCardPackBenefits;

    /**
     * Plain String arrays rather than lists; null when absent.
     */
    @SerializedName("select_card_pack_other_benefits")
    public String[] selectCardPackOtherBenefits;

    @SerializedName("select_other_benefits")
    public String[] selectOtherBenefits;

    /**
     * Seconds between the shuttle ride screens' track ride polls; 0 when the config has none.
     */
    public int getShuttleTrackRidePolling() {
        return shuttleTrackRidePolling;
    }

    /** Seconds between the pool track ride polls; 0 when the config has none. */
    public int getPoolTrackRidePolling() {
        return poolTrackRidePolling;
    }

    /** Seconds between the share track ride polls; 0 when the config has none. */
    public int getShareTrackRidePolling() {
        return shareTrackRidePolling;
    }

    @SerializedName("drop_prompt_favourite_text")
    public String mDropPrompFavouritetext;

    /**
     * An int count of days; 0 when the key is absent.
     */
    @SerializedName("drop_suggest_prompt_max_days")
    public int mDropSuggestPromptMaxdays;

    @SerializedName("drop_suggestion_tooltip")
    public String mDropSuggestionTooltip;

    @SerializedName("intro_waiting_time_text")
    public String introWaitingTimeText;

    @SerializedName("offline_template")
    public OfflineTemplate offlineTemplate;

    /** Seconds the booking screen waits for a GPS fix; 0 keeps its default. */
    @SerializedName("gps_timeout")
    private int gpsTimeout;

    /** Seconds the splash of the booking screen stays at most; 0 keeps its default. */
    @SerializedName("splash_timeout")
    private int splashTimeout;

    /**
     * No fallback is applied here: a 0 reaches the caller as it is, and the same holds for
     * getSplashTimeout.
     */
    public int getGpsTimeout() {
        return gpsTimeout;
    }

    public int getSplashTimeout() {
        return splashTimeout;
    }

    @SerializedName("share_app_order")
    public List<String> shareAppOrder;

    /** The share express products by key ("share_express"), with the name each shows. */
    @SerializedName("share_express_config")
    private HashMap<String, ShareExpressConfig.ExpressConfig> shareExpressConfig;

    /**
     * Returns the deserialized map itself, so any change a caller makes to it shows in this
     * object.
     */
    public HashMap<String, ShareExpressConfig.ExpressConfig> getShareExpressConfig() {
        return shareExpressConfig;
    }

    /**
     * Banner strips keyed by a string. The field is declared as a HashMap, so the order of the
     * keys is not kept.
     */
    @SerializedName("booking_retry_disclaimer")
    public HashMap<String, BannerStrip> bookingRetryDisclaimer;

    @SerializedName("pickup_review_map")
    public PickupReviewResponse pickupReviewResponse;

    @SerializedName("cache_location_tooltip_message")
    public String cacheLocationTooltipMessage;

    /**
     * Both pickup review distances are doubles and stay 0.0 when absent.
     */
    @SerializedName("pickup_review_distance")
    public double pickupReviewDistance;

    @SerializedName("pickup_review_snap_threshold")
    public double pickupReviewSnapThreshold;

    /**
     * The referral limit and page size are ints; 0 when absent.
     */
    @SerializedName("referral_selection_limit")
    public int referralSelectionLimit;

    @SerializedName("referral_page_size")
    public int referralPageSize;

    @SerializedName("si")
    public SiWebUrl siWebUrl;

    /** The card gateway's keys by card brand (AdyenKeyDetails). */
    @SerializedName("adyen_keys")
    public Map<String, AdyenKeyDetails> adyenKeys;

    @SerializedName("care_support_url")
    public String careSupportUrl;

    @SerializedName("guardian_sheet")
    public GuardianSheet guardianSheet;

    @SerializedName("guardian_bottom_sheet")
    public GuardianBottomSheet guardianBottomSheet;

    /**
     * Stays false when the key is absent.
     */
    @SerializedName("immediate_ui_with_list")
    public boolean isImmediateUiWithList;

    /**
     * Setup blocker texts keyed by a string. Each entry bundles a header, sub texts, two CTAs and
     * an image URL.
     */
    @SerializedName("booking_retry_ins_setup_blocker")
    public HashMap<String, OlaPaySetupBlockerData> olaPaySetupBlockerData;

    /**
     * The allowed base URLs as sent. The field is null when the key is absent, so a caller
     * checking membership has to guard against that.
     */
    @SerializedName("valid_base_url_list")
    public ArrayList<String> validBaseUrlList;

    /**
     * The timeout is a long and the retry count below is an int; both are 0 when their keys are
     * absent.
     */
    @SerializedName("availability_request_timeout")
    public long availabilityRequestTimeout;

    @SerializedName("availability_max_retry_count")
    public int availabilityMaxRetryCount;

    @SerializedName("one_click_booking_text")
    public String oneClickBookingText;

    @SerializedName("sos_header")
    public String sosHeader;

    @SerializedName("sos_footer")
    public String sosFooter;

    @SerializedName("drop_skip_text")
    public String mDropSkipText;

    @SerializedName("outstation_cta_text")
    public String mOutstationCTAtext;

    @SerializedName("pickup_notes_distance_threshold")
    public int pickupNotesDistanceThreshold;

    @SerializedName("bfse")
    public BFSEConfig bfseConfig;

    @SerializedName("category_features_summary_page")
    public HashMap<String, CategoryFeatureSummaryConfig> categoryFeatureSummaryConfig;

    @SerializedName("email_verification_screen")
    public EmailVerificationScreen emailVerificationScreen;

    /**
     * A display count read from instr_setup_blocker_display_count; 0 when absent.
     */
    @SerializedName("instr_setup_blocker_display_count")
    public int maxSetupDialogDisplayCount;

    @SerializedName("suggested_pickup_text")
    public String suggestedPickupText;

    @SerializedName("suggested_pickup_tag")
    public String suggestedPickUpTag;

    /**
     * Despite the field name, this holds the suggest_pickup_distance_threshold key, kept as a
     * string.
     */
    @SerializedName("suggest_pickup_distance_threshold")
    public String mPickupSuggestionExpiryDistance;

    @SerializedName("banned_user_template")
    public BannedUserTemplate bannedUserTemplate;

    /**
     * Each key maps to a list, so one key can carry several nudge prompts.
     */
    @SerializedName("book_cab_without_gps_prompts")
    public HashMap<String, List<NudgeConfigData>> bookCabWithoutGpsPrompts;

    @SerializedName("safety_toolkit_ftux")
    public SafetyToolKitFtuxCard safetyToolKitFTUXCard;

    /**
     * Each entry holds an interval and a maximum duration, both ints.
     */
    @SerializedName("polling_config_for_recharge_pending")
    public HashMap<String, WalletRechargeTimerConfig> walletRechargeTimerConfigMap;

    @SerializedName("promotional_content_metadata")
    public HashMap<String, PromotionalTagsItem> promotionalContentMetadata;

    @SerializedName("sos_cta_text")
    public String sosCtaText;

    @SerializedName("trip_summary_sos")
    public TripSummarySos tripSummarySos;

    /**
     * An int duration; 0 when absent.
     */
    @SerializedName("voice_note_duration")
    public int voiceNoteRecordDuration;

    @SerializedName("app_feedback")
    public AppFeedbackModel appFeedbackCard;

    @SerializedName("in_app_update_config")
    public InAppUpdateConfig inAppUpdateConfigData;

    @SerializedName("feed_card_config")
    public FeedCardConfig feedCardConfig;

    @SerializedName("countries_config")
    public CountriesConfig countriesConfig;

    @SerializedName("routes_screen_title")
    public String routeScreenTitle;

    /**
     * Stays false when the key is absent.
     */
    @SerializedName("book_cab_without_gps_enabled")
    public boolean enableBookCabWithoutGps;

    /** Whether the booking screen shows its category tabs. */
    @SerializedName("show_tab")
    public boolean showTab;

    /**
     * Boxed Integer, so null tells an absent key apart from an explicit 0. Unboxing it without a
     * check throws NullPointerException when it is null.
     */
    @SerializedName("push_ack_retry_count")
    public Integer pushAckRetryCount;

    @SerializedName("auto_offline_configs")
    public AutoOfflineConfigs offlineAutoConfigs;

    /** How the demand queue screen offers to leave: "CROSS_BUTTON" or "DEFAULT_BUTTON". */
    @SerializedName("dq_screen_button_type")
    public String dqScreenButtonType;

    /** Shown when the selected category takes no way points. */
    @SerializedName("way_points_disabled_text")
    public String wayPointsDisabledText;

    /** The booking screen's merchandising tooltip; "@category" stands for the category's name. */
    @SerializedName("merchandise_tooltip_text")
    public String merchandiseToolTipText;

    /** The food delivery intro of the booking screen. */
    @SerializedName("fp_intro")
    public v2.foodpanda.FoodPandaIntro fpIntro;

    /** A tap on the food delivery category opens the food flow. */
    @SerializedName("fp_click_launch")
    public boolean fpClickLaunch;
    @SerializedName("ride_later_minimum_booking_time")
    public RideCountByType mRideLaterMinimumTimes;

    /**
     * Boxed so that absence is visible; getMaxWayPoints turns null into 2.
     */
    @SerializedName("max_waypoints")
    public Integer maxWayPoints;

    @SerializedName("tokenization_metadata")
    public TokenizationMetadata tokenizationMetadata;

    @SerializedName("tokenization_unsupported_brands")
    public ArrayList<String> tokenizationUnsupportedBrands;

    /**
     * A long read from gps_acc_val; 0 when absent.
     */
    @SerializedName("gps_acc_val")
    public long mGpsAccuracyLevel;

    @SerializedName("enable_in_app_update")
    public boolean enableInAppUpdate;

    @SerializedName("green_strip_change_time")
    public long greenStripChangeTime;

    /**
     * A long that stays 0 when the key is absent.
     */
    @SerializedName("om_2fa_threshold")
    public long om2faThreshold;

    @SerializedName("chat_screen_messages")
    public ChatScreenMessages chatScreenMessages;

    /**
     * Disclaimer sheets keyed by a string. Each sheet carries a text, an icon and a list of
     * excluded categories.
     */
    @SerializedName("instrument_disclaimer_sheet_map")
    public HashMap<String, Disclaimer> disclaimerSheetMap;

    @SerializedName("picture_in_picture")
    public PictureInPicture pictureInPicture;

    /**
     * Private and read only through isEnableOAuth. The JSON key is enable_auth.
     */
    @SerializedName("enable_auth")
    private boolean enableOAuth;

    @SerializedName("cancel_reasons")
    public CancelReasons mCancelReasons;

    @SerializedName("permissions")
    public Permissions mPermissionDetails;

    @SerializedName("search_screen")
    public SearchScreenConfigs mSearchScreenConfigs;

    @SerializedName("instrument_order_in_nudge_sheet")
    public List<InstrumentOrderInNudgeSheet> instrumentOrderInNudgeSheet;

    /**
     * Private list behind getTenants, which returns the same list object, not a copy.
     */
    @SerializedName("tenant_id")
    private ArrayList<String> tenants;

    @SerializedName("city_tag")
    private String cityTag;

    /**
     * An int that stays 0 when the key is absent.
     */
    @SerializedName("map_type")
    public int mapType;

    @SerializedName("food_try_widget_configs")
    public FoodTrayWidgetConfigs foodTrayWidgetConfigs;

    @SerializedName("bidding_configs")
    public BiddingConfigs biddingConfigs;

    /**
     * Set by setOrigTimeStamp and setOrigParams. Nothing in this class reads either value back.
     */
    long origTimeStamp;

    Map<String, String> origRequestParams;

    /**
     * The key is matched exactly, capital letters included. The value is kept as a string and
     * returned by getLastModifiedTime.
     */
    @SerializedName("Last_Modified")
    private String mLastModifiedTime;

    /**
     * Exposed through getAuthRefreshThreshold, whose name differs from the field's.
     */
    @SerializedName("preemptive_fetch_threshold")
    private long authPreEmptiveFetchThreshold;

    /**
     * Read through getOfferCardDisplayCount, which replaces a value of 0 or less with 3.
     */
    @SerializedName("offer_card_display_count")
    private int offerCardDisplayCount;

    /**
     * Read through getPhonepePackage, which substitutes a fixed package name when this value is
     * empty.
     */
    @SerializedName("phonepe_store")
    private String phonepeStorePackage;

    @SerializedName("location_reset_trigger")
    public LocationResetThresholdData locationResetThresholdData;

    /**
     * A list of modes, paired with the int show count below, which is 0 when absent.
     */
    @SerializedName("change_pay_ftux_modes")
    public List<String> changePayModes;

    @SerializedName("change_pay_ftux_show_count")
    public int changePayFtuxCount;

    @SerializedName("in_app_rating_ftux")
    public InAppRatingFtux inAppRatingFtux;

    /** Texts of the self-drive discovery intro card. */
    @SerializedName("self_drive_intro_card")
    public SelfDriveIntroCard selfDriveIntroCardModel;

    public String status;

    /**
     * One entry of disclaimerSheetMap; exclusionCategories is null when its key is absent.
     */
    public static class Disclaimer {
        @SerializedName("text")
        public String text;

        @SerializedName("icon")
        public String icon;

        @SerializedName("exclusion_categories")
        public ArrayList<String> exclusionCategories;
    }

    /**
     * One entry of olaPaySetupBlockerData; subTextList holds FooterData items in the order they
     * were sent.
     */
    public static class OlaPaySetupBlockerData {
        @SerializedName("header")
        public String header;

        @SerializedName("sub_text_list")
        public ArrayList<FooterData> subTextList;

        @SerializedName("primary_cta")
        public String primaryCta;

        @SerializedName("secondary_cta")
        public String secondaryCta;

        @SerializedName("img_url")
        public String imageUrl;
    }

    /**
     * The chat input placeholders: one from the default key and one from the intrip key.
     */
    public static class ChatScreenMessages {
        @SerializedName("default")
        public String defaultPlaceholder;

        @SerializedName("intrip")
        public String intripPlaceholder;
    }

    /**
     * Per-category metadata keyed by a string, plus one instrument name.
     */
    public static class AutoOfflineConfigs {
        @SerializedName("category_metadata")
        public HashMap<String, CategoryMetadata> categoryMetadata;

        @SerializedName("instrument")
        public String autoOfflineInstrument;
    }

    /**
     * Texts for the state in which email resend attempts have run out; EmailVerificationScreen
     * holds one of these.
     */
    public static class AttemptsExhausted {
        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("cta")
        public String cta;

    }

    /**
     * An image and two lines of text, reused for the verify, resend and limit-exhausted states.
     */
    public static class EmailResendDetails {
        @SerializedName("img")
        public String image;

        @SerializedName("text1")
        public String text1;

        @SerializedName("text2")
        public String text2;
    }

    /**
     * Each duration is a number paired with a separate unit string, so resendWaitDuration and
     * emailVerificationLinkValidity have no meaning without their unit fields.
     */
    public static class EmailVerificationScreen {
        @SerializedName("customer_support_link_text")
        public String customerSupportLinkText;

        @SerializedName("header")
        public String header;

        @SerializedName("text")
        public String text;

        @SerializedName("footer")
        public String footer;

        @SerializedName("verify_email_state")
        public EmailResendDetails verifyEmailStateInfo;

        @SerializedName("resend_email_state")
        public EmailResendDetails resendEmailStateInfo;

        @SerializedName("resend_wait_duration")
        public int resendWaitDuration;

        @SerializedName("resend_wait_duration_unit")
        public String resendWaitDurationUnit;

        @SerializedName("attempts_exhausted")
        public AttemptsExhausted attemptsExhausted;

        @SerializedName("limit_exhausted_state")
        public EmailResendDetails limitExhaustedState;

        /**
         * An int that stays 0 when the key is absent.
         */
        @SerializedName("max_resend_count")
        public int maxResendCount;

        @SerializedName("email_verification_link_validity")
        public long emailVerificationLinkValidity;

        @SerializedName("email_verification_link_validity_unit")
        public String emailVerificationLinkValidityUnit;
    }

    public static class ChangePaymentDisableDisclaimer {
        @SerializedName("header")
        public String headerText;

        @SerializedName("text")
        public String subText;

        @SerializedName("cta")
        public String ctaText;

        @SerializedName("img_url")
        public String imageUrl;
    }

    public static class WalletRechargeTimerConfig {
        @SerializedName("interval")
        public int interval;
        @SerializedName("max_duration")
        public int maxDuration;
    }

    /**
     * The card content nested inside a TabMetaDeta entry.
     */
    public static class TabCard {
        @SerializedName("desc")
        public String desc;

        @SerializedName("text")
        public String text;

        @SerializedName("img_bottom_url")
        public String imgBottomUrl;

        @SerializedName("img_right_url")
        public String imgRightUrl;

        @SerializedName("cta_text")
        public String ctaText;
    }

    /**
     * One metadata entry: an HTTP method and redirect URL with optional POST params, two images, a
     * card and a category id.
     */
    public static class TabMetaDeta {
        @SerializedName("http_method")
        public String httpMethod;

        @SerializedName("redirection_url")
        public String redirectionUrl;

        @SerializedName("lottie_img")
        public String lottieImg;

        @SerializedName("img_url")
        public String imgUrl;

        @SerializedName("post_params")
        public PostCallParams postParams;

        @SerializedName("card")
        public TabCard tabCard;

        @SerializedName("category_id")
        public String categoryId;
    }

    /**
     * text has no annotation, so under Gson's default naming it is filled from a key named text.
     */
    public static class SosSupport {
        @SerializedName("cta_text")
        public String ctaText;

        public String text;
    }

    public static class TripSummarySos {
        @SerializedName("support")
        public SosSupport sosSupport;
    }

    /**
     * Two long times; both are 0 when absent.
     */
    public static class FeedCardConfig {
        @SerializedName("app_launch_time")
        public long appLaunchTime;

        @SerializedName("feedcard_load_time")
        public long feedCardLoadTime;
    }

    /**
     * contactsCount is an int, 0 when absent; the two InfoDetails blocks cover the setup and
     * available states.
     */
    public static class EmergencyContacts {
        @SerializedName("contacts_count")
        public int contactsCount;

        @SerializedName("setup_contacts_config")
        public InfoDetails setUpContactsConfig;

        @SerializedName("available_contacts_config")
        public InfoDetails availableContactsConfig;

        @SerializedName("cta_text")
        public String addContactCtaText;

        @SerializedName("share_details_cta")
        public String shareDetailsCta;
    }

    public static class EmergencyConfig {
        @SerializedName("call_police_confirmation")
        public InfoDetails callPoliceConfirmation;
    }

    /**
     * Texts of the edit pickup flow, plus the radii and zoom it uses. The radii are doubles and
     * the zoom is a float, all 0 when absent.
     */
    public static class EditPickupFlow {
        @SerializedName("cancel_header")
        public String cancelHeader;

        @SerializedName("cancel_msg")
        public String cancelMsg;

        @SerializedName("discard_popup_header")
        public String discardPopupHeader;

        @SerializedName("discard_popup_msg")
        public String discardPopupMsg;

        @SerializedName("cancel_cta")
        public String cancelCta;

        @SerializedName("confirm_button")
        public String confirmButton;

        @SerializedName("reset_button")
        public String resetButton;

        @SerializedName("cancel_cta_text")
        public String cancelCtaText;

        @SerializedName("pickup_update_failure_header")
        public String pickupUpdateFailureHeader;

        @SerializedName("pickup_update_failure_text")
        public String pickupUpdateFailureText;

        @SerializedName("coach_mark_text")
        public String coachMarkText;

        @SerializedName("tooltip_text")
        public String tooltipText;

        @SerializedName("outstation_radius")
        public double outstationRadius;

        @SerializedName("radius")
        public double radius;

        @SerializedName("outstation_map_zoom_level")
        public float outstationMapZoomLevel;

        @SerializedName("outside_your_pickup_range_text")
        public String outsideYourPickupRangeText;

        @SerializedName("drag_pickup_pin_toast")
        public String dragPickupPinToast;
    }

    /**
     * The empty-search help texts come as lists, one for pickup and one for drop; every other
     * member is a single string.
     */
    public static class SearchScreenConfigs {
        @SerializedName("pickup_empty_search_helptext")
        public ArrayList<String> mPickupEmptySearchHelpText;

        @SerializedName("drop_empty_search_helptext")
        public ArrayList<String> mDropEmptySearchHelpText;

        @SerializedName("pickup_empty_search_heading")
        public String mPickupEmptySearchHeading;

        @SerializedName("drop_empty_search_heading")
        public String mDropEmptySearchHeading;

        /**
         * The near-identical keys drop_empty_search_heading and drop_search_empty_heading fill two
         * different fields.
         */
        @SerializedName("drop_search_empty_heading")
        public String mDropSearchEmptyHeading;

        @SerializedName("drop_search_empty_text")
        public String mDropSearchEmptyText;

        @SerializedName("pickup_search_title")
        public String mPickupSearchTitle;

        @SerializedName("drop_search_title")
        public String mDropSearchTitle;

        @SerializedName("pickup_placeholder_text")
        public String mPickupPlaceHolderText;

        @SerializedName("drop_placeholder_text")
        public String mDropPlaceHolderText;

        @SerializedName("skip_drop_help_text")
        public String mSkipDropHelpText;
    }

    public static class LiveLocationDetails {
        @SerializedName("header")
        public String header;

        @SerializedName("desc")
        public String description;

        @SerializedName("img")
        public String img;

        @SerializedName("cta")
        public String cta;
    }

    /**
     * Three text blocks for GPS off, live location on and live location off, plus an int and a
     * notification string.
     */
    public static class LiveLocation {
        @SerializedName("turn_on_gps")
        public LiveLocationDetails turnOnGps;

        @SerializedName("live_location_on")
        public LiveLocationDetails liveLocationOn;

        @SerializedName("live_location_off")
        public LiveLocationDetails liveLocationOff;

        @SerializedName("live_location_nca")
        public int liveLocationNca;

        @SerializedName("notification_text")
        public String notificationText;
    }

    /**
     * Whether the app shares the customer's live location (the config has a live-location block); the SOS
     * screen then shows its location-tracking disclaimer.
     */
    public boolean isTrackingLocation() {
        // Only null is checked, so an empty live-location block still counts as tracking.
        return customerLiveLocation != null;
    }

    /**
     * Returns the rental field under a different getter name.
     */
    public Rental getRentalTextsBlock() {
        return rentalTexts;
    }

    @Override
    public boolean isValid(Map<String, String> map) {
        // Accepts any map, null included, since the argument is never read.
        return true;
    }

    @Override
    public boolean isValid() {
        // Always true; no field is checked.
        return true;
    }

    @Override
    public void setOrigParams(Map<String, String> params) {
        // Keeps the caller's map reference, so later changes to that map show here.
        origRequestParams = params;
    }

    @Override
    public void setOrigTimeStamp(long timestamp) {
        // Stores the timestamp as given; no clock is read here.
        origTimeStamp = timestamp;
    }

    @Override
    public String getStatus() {
        return status;
    }

    /**
     * Three InfoDetails blocks for bidding: the revise-bid block, the price info and the help.
     */
    public static class BiddingConfigs {
        @SerializedName("revise_bid_block")
        public InfoDetails reviseBidBlock;

        @SerializedName("bidding_price_info")
        public InfoDetails biddingPriceInfo;

        @SerializedName("bid_help")
        public InfoDetails bidHelp;
    }

    public long getAuthRefreshThreshold() {
        return authPreEmptiveFetchThreshold;
    }

    public boolean isEnableOAuth() {
        return enableOAuth;
    }

    public CancelReasons getCancelReasons() {
        return mCancelReasons;
    }

    public int getOfferCardDisplayCount() {
        // Example: 0 or -4 gives 3, while 5 gives 5. A missing key arrives here as 0 and so also
        // gives 3.
        if (offerCardDisplayCount <= 0) {
            //If server sends no positive value, use the default display count of 3.
            return 3;
        }

        return offerCardDisplayCount;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getCityTag() {
        return cityTag;
    }

    public String getLastModifiedTime() {
        return mLastModifiedTime;
    }

    public Permissions getPermissionDetails() {
        return mPermissionDetails;
    }

    public Map<String, String> getPaymentCommunication() {
        return paymentCommunication;
    }

    public int getMaxWayPoints() {
        // Starts at 2 and is replaced only when the key was sent. For example null gives 2, 4
        // gives 4, and an explicit 0 gives 0.
        int value = 2; // default value
        if (maxWayPoints != null) {
            value = maxWayPoints;
        }
        return value;
    }

    public ArrayList<String> getTenants(){
        return tenants;
    }

    public String getPhonepePackage() {
        // ObjectsUtils.isNotEmpty decides which value is returned: the field itself, or otherwise
        // the fixed package name below.
        if (ObjectsUtils.isNotEmpty(phonepeStorePackage)) {
            return phonepeStorePackage;
        } else {
            return "com.phonepe.app";
        }
    }

    @SerializedName("city_text_config")
    public CityTextConfig cityTextConfig;


    /** How far ahead (minutes) a ride may be booked for later; 0 or less: the default window. */
    @SerializedName("ride_later_max_booking_time")
    public long rideLaterThreshold;

    /**
     * Returns the raw value; the default window for 0 or less is applied by the caller, not here.
     */
    public long getRideLaterThreshold() {
        return rideLaterThreshold;
    }

    /** The "get fare" prompt of the booking panel, for cities without upfront fares. */
    @SerializedName("ride_estimate_text")
    public String rideEstimateText;

    /** The "get fare" prompt of the booking panel, for cities with upfront fares. */
    @SerializedName("upfront_fare_text")
    public String upfrontFareText;

    /** Whether the add-stop (+) shows while no drop is set. */
    @SerializedName("show_plus_on_empty_drop")
    public boolean isShowPlusOnEmptyDrop;

    /** How many times the booking panel opens the payment panel by itself. */
    @SerializedName("auto_show_instrument_panel_count")
    public int autoShowInstrumentPanelCount;

    /** How many times the booking panel opens the profile panel by itself. */
    @SerializedName("auto_show_profile_panel_count")
    public int autoShowProfilePanelCount;

    /** The booking panel's low-GPS message (title and text) and its "pickup updated" message. */
    @SerializedName("low_gps_major_text")
    public String mLowGpsMajortext;

    @SerializedName("low_gps_minor_text")
    public String mLowGpsMinortext;

    @SerializedName("location_updated_major_text")
    public String mLocationUpdatedMajor;

    @SerializedName("location_updated_minor_text")
    public String mLocationUpdatedMinor;

    /** The booking panel's "pickup far from you" tooltip. */
    @SerializedName("confirmation_tooltip")
    public ConfirmationTooltip confirmationTooltip;

    /** The pedal (cycle) rides' texts, e.g. of the intro screen. */
    @SerializedName("pedal_config")
    public yoda.pedal.model.PedalConfig pedalConfig;

    /** The self-drive booking limits (the date-time picker's). */
    @SerializedName("self_drive_config")
    public yoda.selfdrive.config.SelfDriveConfig selfDriveConfig;

    /** The pass page's purchase result texts. */
    @SerializedName("pass_config")
    public yoda.rearch.models.pass.PassConfigData passConfigData;

    /** The discovery's Food tab card; its blank texts leave the tab's own. */
    @SerializedName("food_tab_card")
    public FoodTabCardInfo foodTabCard;

    /** The discovery's Cars tab card. */
    @SerializedName("ola_cars_tab_card")
    public OlaCarsTabCardInfo olaCarsTabCard;

    /** The discovery's Stores tab card. */
    @SerializedName("ola_stores_tab_card")
    public StoresTabCard olaStoresTabCard;

    /**
     * The three tab card holders share the keys header, body, cta and img_right_url. Only the food
     * and cars cards also read img_bottom_url.
     */
    public static class FoodTabCardInfo {
        @SerializedName("header")
        public String foodTabCardHeader;
        @SerializedName("body")
        public String foodTabCardBody;
        @SerializedName("cta")
        public String foodTabCardCta;
        @SerializedName("img_right_url")
        public String foodTabCardImgRightUrl;
        @SerializedName("img_bottom_url")
        public String foodTabCardImgBottomUrl;
    }

    public static class OlaCarsTabCardInfo {
        @SerializedName("header")
        public String olaCarsTabCardHeader;
        @SerializedName("body")
        public String olaCarsTabCardBody;
        @SerializedName("cta")
        public String olaCarsTabCardCta;
        @SerializedName("img_right_url")
        public String olaCarsTabCardImgRightUrl;
        @SerializedName("img_bottom_url")
        public String olaCarsTabCardImgBottomUrl;
    }

    public static class StoresTabCard {
        @SerializedName("header")
        public String olaStoresTabCardHeader;
        @SerializedName("body")
        public String olaStoresTabCardBody;
        @SerializedName("cta")
        public String olaStoresTabCardCta;
        @SerializedName("img_right_url")
        public String olaStoresTabCardImgRightUrl;
    }
}
