/*
 * Holds a response made of a status and message, promotional texts and a link, a PoolFareInfo, a
 * PoolTravelTimeEstimate and a rate-card flag. Gson fills it from JSON: the annotated fields take
 * the snake_case keys in their annotations, and status and message use their field names. The
 * object then travels between components as a Parcelable, with the two nested objects parcelled
 * inside it.
 */
package com.lorvinor.customer.pool.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PoolPreBookingDetailsResponse implements Parcelable {

    private String status;
    private String message;

    @SerializedName("promotional_header")
    private String promotionalHeader;
    @SerializedName("promotional_link")
    private String promotionalLink;
    @SerializedName("promotional_message")
    private String[] promotionalMessage;
    @SerializedName("promotional_description")
    private String promotionalDescription;
    @SerializedName("fare")
    private PoolFareInfo fareInfo;
    @SerializedName("time_estimate")
    private PoolTravelTimeEstimate traveltimeEstimate;
    @SerializedName("show_ratecard")
    private boolean showRatecard;


    /**
     * Reads the nine values in exactly the order writeToParcel writes them. A field added to one
     * side must go into the other at the same position, or every later read shifts.
     */
    protected PoolPreBookingDetailsResponse(Parcel source) {
        status = source.readString();
        message = source.readString();
        promotionalHeader = source.readString();
        promotionalLink = source.readString();
        // createStringArray reads the length-prefixed array that writeStringArray wrote, and a
        // null array comes back null.
        promotionalMessage = source.createStringArray();
        promotionalDescription = source.readString();
        // readValue first reads the type tag that writeValue put before the object, so a null fare
        // or estimate survives the round trip. The class loader lets it find the nested class and
        // its CREATOR.
        fareInfo = (PoolFareInfo) source.readValue(PoolFareInfo.class.getClassLoader());
        traveltimeEstimate = (PoolTravelTimeEstimate) source.readValue(PoolTravelTimeEstimate.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        showRatecard = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(status);
        parcel.writeString(message);
        parcel.writeString(promotionalHeader);
        parcel.writeString(promotionalLink);
        parcel.writeStringArray(promotionalMessage);
        parcel.writeString(promotionalDescription);
        // writeValue records a type tag and the class name ahead of the object's fields. That is
        // what lets readValue in the constructor restore the exact type, or null.
        parcel.writeValue(fareInfo);
        parcel.writeValue(traveltimeEstimate);
        parcel.writeByte((byte) (showRatecard ? 1 : 0));
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getPromotionalHeader() {
        return promotionalHeader;
    }

    public String getPromotionalLink() {
        return promotionalLink;
    }

    public String[] getPromotionalMessage() {
        return promotionalMessage;
    }

    public String getPromotionalDescription() {
        return promotionalDescription;
    }

    public boolean isShowRatecard() {
        return showRatecard;
    }

    public PoolFareInfo getFareInfo() {
        return fareInfo;
    }

    public PoolTravelTimeEstimate getTraveltimeEstimate() {
        return traveltimeEstimate;
    }

    public static final Creator<PoolPreBookingDetailsResponse> CREATOR = new Creator<PoolPreBookingDetailsResponse>() {
        @Override
        public PoolPreBookingDetailsResponse createFromParcel(Parcel source) {
            return new PoolPreBookingDetailsResponse(source);
        }

        @Override
        public PoolPreBookingDetailsResponse[] newArray(int size) {
            return new PoolPreBookingDetailsResponse[size];
        }
    };
}
