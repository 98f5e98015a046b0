/*
 * Gson model of a payment gateway's name and merchant id, marked @Parcel for Gateway$$Parcelable.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Gateway {
    @SerializedName("merchant_id")
    public String merchantId;

    @SerializedName("gateway")
    public String gatewayName;
}
