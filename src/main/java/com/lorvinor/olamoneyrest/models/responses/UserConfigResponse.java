/*
 * Describes per-user configuration read from JSON: flags for forced logout and update, KYC and
 * per-feature block details, promo tiles, a soft-block map, enabled services, web URLs and several
 * feature switches. Nested types group the bill-offer texts, the device-lock timings and the
 * whitelisting state, whose enum constants map to lowercase JSON strings.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.KYCDetail;
import com.lorvinor.olamoneyrest.models.PostpaidFlowAttributes;
import com.lorvinor.olamoneyrest.models.PromoTile;
import com.lorvinor.olamoneyrest.models.SoftBlockConfig;
import com.lorvinor.olamoneyrest.models.WebUrlConfig;

import java.util.HashMap;
import java.util.List;

public class UserConfigResponse {

    public String status;

    public boolean forceLogout;

    @SerializedName("kyc")
    public KYCDetail kycDetail;

    @SerializedName("add_money")
    public BlockDetail addMoneyBlockDetail;

    @SerializedName("send_money")
    public BlockDetail sendMoneyBlockDetail;

    @SerializedName("service_payment")
    public BlockDetail servicePaymentBlockDetail;

    @SerializedName("remit")
    public BlockDetail remitBlockDetail;

    @SerializedName("promoTiles")
    public List<PromoTile> promoTiles;

    /**
     * The JSON key cappInfo fills a map from string keys to soft-block settings; it stays null if
     * the key is absent.
     */
    @SerializedName("cappInfo")
    public HashMap<String, SoftBlockConfig> softBlockConfigMap;

    public int softBlockDisplayLimit;

    public boolean forceUpdate;

    public String operatorsListVersion;

    @SerializedName("enabledServices")
    public List<String> enabledServices;

    public String reason;

    public WebUrlConfig webUrl;

    public String transactionDetailsWebUrl;

    public String bbpsImagePath;

    /**
     * These switches are strings, not booleans, so compare their text rather than testing truth.
     */
    public String airtelEnabled;

    public String jioEnabled;

    public BbpsOffer bbpsOffer;

    public String payZappStatus;

    public PostpaidFlowAttributes postpaidFlowAttributes;

    public PpAndPpplusWhitelisted ppAndPpplusWhitelisted;

    public DeviceLockConfig deviceLockConfig;

    /**
     * Non-static inner class, so creating one in code needs an enclosing UserConfigResponse
     * instance.
     */
    public class BbpsOffer {

        @SerializedName("landingPageText")
        public String bbpsLandingOfferText;

        @SerializedName("combinedDashboardText")
        public String bbpsCombindDashboardOfferText;
    }

    public class DeviceLockConfig {
        /**
         * Durations are in milliseconds, as the JSON keys state; a missing key leaves zero.
         */
        @SerializedName("enable_lock_threshold_millis")
        public long enableLockThresholdMillis;

        @SerializedName("bckgrnd_lock_delay_millis")
        public long backgroundLockDelayMillis;

        @SerializedName("set_prompt_count_zero")
        public boolean shouldSetPromptCountZero;
    }

    /**
     * Each constant's SerializedName matches its own name, so JSON text and constant names line up
     * one to one.
     */
    public enum State {
        @SerializedName("pp_whitelisted")
        pp_whitelisted,
        @SerializedName("pp_to_pp_plus_whitelisted")
        pp_to_pp_plus_whitelisted,
        @SerializedName("non_pp_to_pp_plus_whitelisted")
        non_pp_to_pp_plus_whitelisted,
        @SerializedName("hybrid_whitelisted")
        hybrid_whitelisted;
    }

    public class PpAndPpplusWhitelisted {
        @SerializedName("state")
        public State state;

        @SerializedName("action")
        public String action;

        @SerializedName("sourceMapping")
        public HashMap<String, String> sourceMapping;
    }
}
