/*
 * Gson model of a booking's allocation status as the server reports it. It combines booking
 * identity and state, retry and stock-out information, ETAs, fare lines, live-location connection
 * details, eligibility flags, consents, and texts for blocker sheets and cancellation.
 */
package yoda.rearch.models.allocation;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.model.BgLoc;
import com.lorvinor.customer.model.Features;
import com.lorvinor.customer.model.TrackBooking;

import java.util.List;
import java.util.Map;

import yoda.booking.model.PipDetails;
import yoda.booking.model.RetryDetails;
import yoda.booking.model.StockOutDetails;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.models.LiveLocationResponse;

public class AllocationModel {

    /**
     * Despite the get prefix, this and the other get-named members are plain fields that Gson
     * fills, not accessor methods.
     */
    @SerializedName(value = "booking_id")
    public String getBookingId;

    @SerializedName(value = "tenant")
    public String getTenant;

    @SerializedName(value = "state")
    public String getBookingState;

    @SerializedName(value = "retry_details")
    public RetryDetails getRetryDetails;

    /**
     * Primitive ints such as this, stockoutProbEta and getAllocatedEta read 0 when their keys are
     * absent.
     */
    @SerializedName("state_id")
    public int getStateId;

    @SerializedName(value = "auth_details")
    public AuthDetails getAuthDetails;

    @SerializedName(value = "booking")
    public TrackBooking getBooking;

    public BookingFailureBlock bookingFailureBlock;

    @SerializedName("continue_retry")
    public boolean continueToRetry;

    @SerializedName("blocker_sheet")
    public Map<String, UpsellBlockerSheetData> blockerSheetData;

    @SerializedName("blocker_sheet_key")
    public String blockerSheetKey;

    @SerializedName("pip_details")
    public PipDetails getPipDetails;

    @SerializedName("stockout_details")
    public StockOutDetails getStockOutDetails;

    @SerializedName("stockout_prob_eta")
    public int stockoutProbEta;

    @SerializedName(value = "allocated_eta")
    public int getAllocatedEta;

    @SerializedName("features")
    public Features features;

    @SerializedName(value = "bg")
    public BgLoc getBgLocCfg;

    @SerializedName("default_driver_image")
    public String getDefaultDriverImage;

    /**
     * paymentBreakup and fareDetails share the FareDetails element type but are bound to different
     * keys.
     */
    @SerializedName("payment_breakup")
    public List<FareDetails> paymentBreakup;

    @SerializedName("bid_mqtt_details")
    public LiveLocationResponse.LiveLocation bidMqttDetails;

    @SerializedName("category_cross_sell_eligible")
    public boolean crossSellEligible;

    public String categoryName;
    public String categorySubtext;
    public List<FareDetails> fareDetails;

    /**
     * Explicitly false, the same as the primitive default, so a missing key leaves it false.
     */
    @SerializedName(value = "eligible_for_pre_trip")
    public boolean eligibleForPreTripTip = false;

    public String tncLabel;
    public boolean isPrePaymentNeeded;
    public boolean isAdvancePaymentEnabled;

    @SerializedName("consents")
    public Features consentsData;

    @SerializedName("cancel_messages")
    public CancellationModel cancellationModel;

    public String status;
    public String header;
    public String text;

}
