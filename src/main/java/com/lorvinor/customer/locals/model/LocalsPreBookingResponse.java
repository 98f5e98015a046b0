/*
 * Holds a pre-booking response that Gson fills from the JSON keys named in the SerializedName
 * annotations, and lets it move between components as a Parcelable. Only five string fields go
 * through the parcel: status, request type, message strip text, category selection text and
 * package selection text. isValid decides whether the deserialized data is complete enough to use.
 */
package com.lorvinor.customer.locals.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.customer.rental.model.AvailableCabs;
import com.lorvinor.customer.rental.model.TripDuration;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;

public class LocalsPreBookingResponse implements Parcelable {

    private String status;

    @SerializedName("request_type")
    private String requestType;

    @SerializedName("message_strip_text")
    private String messageStripText;

    @SerializedName("available_cabs")
    private ArrayList<AvailableCabs> availableCabs;

    @SerializedName("trip_duration")
    private ArrayList<TripDuration> tripDuration;

    @SerializedName("cab_selection_eta_text")
    public String cabSelectionEtaText;

    @SerializedName("category_selection_text")
    private String categorySelectionText;

    @SerializedName("package_selection_text")
    private String packageSelectionText;

    private String header;

    private String text;

    /**
     * The system uses this creator to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<LocalsPreBookingResponse> CREATOR = new Creator<LocalsPreBookingResponse>() {
        @Override
        public LocalsPreBookingResponse createFromParcel(Parcel in) {
            return new LocalsPreBookingResponse(in);
        }

        @Override
        public LocalsPreBookingResponse[] newArray(int size) {
            return new LocalsPreBookingResponse[size];
        }
    };

    public String getHeader() {
        return header;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together, or values land in the wrong fields.
     */
    protected LocalsPreBookingResponse(Parcel in) {
        status = in.readString();
        requestType = in.readString();
        messageStripText = in.readString();
        categorySelectionText = in.readString();
        packageSelectionText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(requestType);
        dest.writeString(messageStripText);
        dest.writeString(categorySelectionText);
        dest.writeString(packageSelectionText);
    }

    public ArrayList<AvailableCabs> getAvailableCabs() {
        return availableCabs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMessageStripText() {
        return messageStripText;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<TripDuration> getTripDuration() {
        return tripDuration;
    }

    public String getCategorySelectionText() {
        return categorySelectionText;
    }

    public String getPackageSelectionText() {
        return packageSelectionText;
    }

    /**
     * Returns true only when both lists are non-null and non-empty, status passes
     * StringUtils.isValidString, and every cab passes its own isValid check. For example, two
     * valid cabs, one trip duration and an accepted status give true, while an empty trip duration
     * list gives false even with valid cabs.
     */
    public boolean isValid() {
        if (availableCabs == null || tripDuration == null) {
            return false;
        }
        boolean validCabs = true;
        // Stops at the first invalid cab, since one is enough to reject the whole response.
        for (AvailableCabs cabs : availableCabs) {
            if (!cabs.isValid()) {
                validCabs = false;
                break;
            }
        }
        return StringUtils.isValidString(status)
                && (tripDuration.size() > 0)
                && availableCabs.size() > 0
                && validCabs;
    }
}
