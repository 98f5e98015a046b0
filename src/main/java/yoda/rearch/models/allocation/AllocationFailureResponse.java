/*
 * Gson model of a failed allocation that extends BaseResponse. It carries tenant, booking and
 * retry information, payment instrument and currency, expired-card texts, background config and
 * three sheet objects. The two nested sheet types carry Parceler's @Parcel annotation and are
 * paired with the $$Parcelable wrappers in this package, which move them through Android Parcels;
 * the outer class has no such annotation.
 */
package yoda.rearch.models.allocation;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.BaseResponse;
import com.lorvinor.customer.model.BgLoc;
import com.lorvinor.customer.model.RetryButton;

import java.util.ArrayList;
import java.util.Map;

import org.parceler.Parcel;

public class AllocationFailureResponse extends BaseResponse {

    @SerializedName("tenant")
    public String tenant;

    @SerializedName("retry_closure_text")
    public String retryClosureText;

    @SerializedName("retry_buttons")
    public ArrayList<RetryButton> mRetryButtonsList;

    @SerializedName("booking_id")
    public String bookingId;

    @SerializedName("instrument_type")
    public String instrumentType;

    @SerializedName("currency_code")
    public String currencyCode;

    @SerializedName("card_number")
    public String expiredCardNumber;

    @SerializedName("expired_card_cta_text")
    public String expiredCardCta;

    @SerializedName("expired_card")
    public String expiredCardTextWithNumber;

    @SerializedName("insufficient_balance_data")
    public InsufficientBalanceData insufficientBalanceData;

    /**
     * Reuses the InsufficientBalanceData shape for the wallet_inactive_sheet key.
     */
    @SerializedName("wallet_inactive_sheet")
    public InsufficientBalanceData omInactiveSheet;

    @SerializedName("fare_expiry_sheet")
    public FareExpirySheet fareExpirySheet;

    @SerializedName(value = "bg")
    public BgLoc bgLocCfg;

    @Parcel
    public static class InsufficientBalanceData {
        @SerializedName(value = "insufficient_balance")
        public String insufficientBalance;

        @SerializedName(value = "wallet_balance")
        public String walletBalance;

        @SerializedName(value = "body")
        public String subHeader;

        @SerializedName(value = "header")
        public String header;

        @SerializedName(value = "ctas")
        public Map<String, CtaDetail> ctaObject;

        /**
         * The class has an implicit no-arg constructor, so Gson keeps this initial value when the
         * key is absent and template stays "DEFAULT".
         */
        @SerializedName(value = "template")
        public String template = "DEFAULT";

        /**
         * Likewise stays -1 when effective_balance is missing from the JSON.
         */
        @SerializedName(value = "effective_balance")
        public long effectiveBalance = -1;
    }

    @Parcel
    public static class FareExpirySheet {
        @SerializedName("fare_subtext")
        public String fareSubText;

        @SerializedName("cta_text")
        public String ctaText;

        public String text;
        public String subtext;
    }
}
