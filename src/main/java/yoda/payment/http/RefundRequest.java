package yoda.payment.http;

import com.google.gson.annotations.SerializedName;

/**
 * A refund of a pre-authorised amount (self-drive: the booking id) to an instrument.
 */
public class RefundRequest {

    @SerializedName("preauth")
    public final String preauth;

    @SerializedName("instrument_id")
    public final String instrumentId;

    public RefundRequest(String preauth, String instrumentId) {
        this.preauth = preauth;
        this.instrumentId = instrumentId;
    }
}
