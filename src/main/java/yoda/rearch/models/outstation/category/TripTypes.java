/*
 * Describes one trip type option: its availability flag, header and alert texts, and a type
 * string. Gson fills it from the JSON keys, and Parceler moves it through a Parcel.
 */
package yoda.rearch.models.outstation.category;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TripTypes {

    @SerializedName("available")
    public boolean isAvailable;

    @SerializedName("header_text")
    public String headerText;

    @SerializedName("header_sub_text")
    public String headerSubText;

    @SerializedName("alert_text")
    public String alertText;

    @SerializedName("alert_sub_text")
    public String alertSubText;

    @SerializedName("type")
    public String type;

    /**
     * The Parcelable reader creates the object through this empty constructor and then sets each
     * field.
     */
    public TripTypes() {
    }
}
