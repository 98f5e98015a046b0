package yoda.payment.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * CountryAttributes$$Parcelable reads and writes these fields directly, so renaming them breaks
 * it.
 */
@Parcel
public class CountryAttributes {
    public @SerializedName("country_code")
    String countryCode;
    public @SerializedName("currency")
    String currency;
}
