/*
 * Surcharge details held as four strings, filled by Gson from JSON and marked @Parcel so that
 * SurchargeInfo$$Parcelable can carry them in a Parcel.
 */
package yoda.model.rental;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SurchargeInfo {
    @SerializedName("surcharge_value")
    public String surchargeValue;
    @SerializedName("surcharge_type")
    public String surchargeType;
    @SerializedName("fare_detail_peak_text")
    public String fareDetailPeakText;
    @SerializedName("peak_text")
    public String peakText;
}
