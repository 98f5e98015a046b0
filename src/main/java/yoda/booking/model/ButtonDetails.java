/*
 * Button title and subtext read from the JSON keys "title" and "subtext", and parcelable through
 * Parceler.
 */
package yoda.booking.model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ButtonDetails {
    @SerializedName("title")
    public String btnTitle;

    @SerializedName("subtext")
    public String btnSubText;
}
