/*
 * Offer text plus its category strings, read from JSON by Gson and parcelled by Parceler.
 */
package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class InstrumentOffer {

    @SerializedName("categories")
    public List<String> categories;

    @SerializedName("text")
    public String text;

}
