/*
 * Gson model whose fields map to snake_case keys such as instrument_id and payment_breakup. It
 * carries the payment instrument, user, Google token, currency, fare breakup lines and browser
 * metadata, e.g. {"metadata":{"browserInfo":{"userAgent":...}}}.
 */
package yoda.rearch.models;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.payments.models.PaymentBreakup;

import java.util.List;

public class PendingPaymentRequest {

    @SerializedName(value = "instrument_id")
    public String instrumentId;
    @SerializedName(value = "instrument_type")
    public String instrumentType;
    @SerializedName(value = "user_id")
    public String userId;
    @SerializedName(value = "google_token")
    public String googleToken;
    @SerializedName(value = "currency_code")
    public String currencyCode;
    @SerializedName(value = "payment_breakup")
    public List<PaymentBreakup> paymentBreakup;
    @SerializedName(value = "metadata")
    public Metadata metadata;
    /**
     * Starts non-null, so Gson, which skips null fields by default, still writes the source key
     * when nothing else sets it.
     */
    @SerializedName(value = "source")
    public String source = "";
}
