/*
 * Up-sell offer fields bound to JSON keys by Gson and parcelled by
 * InstrumentUpSellOffer$$Parcelable; isDefault stays false when its key is absent.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class InstrumentUpSellOffer {

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("categories")
    public List<String> categories;

    @SerializedName("text")
    public String text;

    @SerializedName("brand")
    public String brand;

}
