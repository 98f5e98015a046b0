/*
 * Builds the request body that pairs a Payment with a user id. Gson writes it under the annotated
 * keys, and Parceler moves it through a Parcel. Each class takes all of its values through a
 * constructor, and the Parcelable readers rebuild them by passing values in parameter order.
 */
package yoda.rearch.models.payments;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class AddAndUpdateCardRequest {

    @SerializedName("payment")
    public Payment paymentDetails;

    @SerializedName("user_id")
    public String userId;

    /**
     * The Parcelable reader rebuilds the request through this constructor, passing the Payment
     * first and then userId.
     */
    public AddAndUpdateCardRequest(Payment paymentDetails, String userId) {
        this.paymentDetails = paymentDetails;
        this.userId = userId;
    }

    @Parcel
    public static class PaymentBreakup {

        @SerializedName("vertical")
        public String vertical;

        /**
         * Amount is carried as a string, so no numeric parsing or rounding happens in this model.
         */
        @SerializedName("amount")
        public String amount;

        @SerializedName("currency")
        public String currency;

        @SerializedName("transaction_ref_id")
        public String transactionRefId;

        @SerializedName("transaction_sub_type")
        public String transactionSubType;

        /**
         * The reader passes five strings in this exact parameter order, so reordering the
         * parameters would swap fields.
         */
        public PaymentBreakup(String vertical, String amount, String currency, String transactionRefId, String transactionSubType) {
            this.vertical = vertical;
            this.amount = amount;
            this.currency = currency;
            this.transactionRefId = transactionRefId;
            this.transactionSubType = transactionSubType;
        }
    }

    @Parcel
    public static class Payment {

        @SerializedName("payment_breakup")
        public List<PaymentBreakup> paymentBreakup;

        @SerializedName("instrument")
        public String instrumentId;

        @SerializedName("currency_code")
        public String currencyCode;

        @SerializedName("instrument_type")
        public String instrumentType;

        /**
         * The list is stored as given, so null and empty stay distinct. The Parcelable writer
         * encodes them as -1 and 0.
         */
        public Payment(List<PaymentBreakup> paymentBreakup, String instrumentId, String currencyCode, String instrumentType) {
            this.paymentBreakup = paymentBreakup;
            this.instrumentId = instrumentId;
            this.currencyCode = currencyCode;
            this.instrumentType = instrumentType;
        }
    }
}
