/*
 * Mutable parameters attached to an instrument. flow and merchantId are read by the label and CTA
 * code, which treats a missing params object as flow NONE or PAY_NOW_V2.
 */
package daltetia.payment;

import java.util.ArrayList;

public class PaymentParams{
    public String merchantId;
    public String currency;
    public long timestamp;
    public long expiryTime;
    public boolean isEnabled;
    public int amount;
    public String reference;
    public String description;
    public PaymentFlow flow;

    public int status;

    public String label;

    public int balance;
    public ArrayList<TrackRideBalanceDetails> trackRideBalances;
    public String token;
    // The payment sheet's view of the ride: selected payment mode, fare text and the applied offer.
    public String paymentMode;
    public String amountText;
    public String offerTitle;
    public String offerDescription;

    /**
     * One per-ride balance entry held in trackRideBalances.
     */
    public static class TrackRideBalanceDetails {
        public int amountValue;
        public String rideId;
        public String rideLabel;
        public int amountType;
    }
}
