/*
 * Two strings that Gson maps from the JSON keys desc and msg, marked for Parceler wrapping.
 */
package yoda.rearch.models.track;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SoftAllocationMessage {
    @SerializedName("desc")
    public String description;

    @SerializedName("msg")
    public String message;
}
