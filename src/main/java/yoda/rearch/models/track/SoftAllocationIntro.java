/*
 * Gson fills the header and intro_msgs JSON fields. The @Parcel mark lets
 * SoftAllocationIntro$$Parcelable read and write these public fields.
 */
package yoda.rearch.models.track;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class SoftAllocationIntro {
    @SerializedName("header")
    public String header;

    @SerializedName("intro_msgs")
    public List<SoftAllocationMessage> softAllocationMessages;


}
