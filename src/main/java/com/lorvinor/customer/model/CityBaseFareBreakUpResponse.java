/*
 * Carries one fare break-up entry parsed by Gson and passes it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same six strings in the same
 * order: status, requestType, displayText, value, baseValue, unit. isValid accepts the entry only
 * when displayText and value are both non-empty.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;
import yoda.utils.StringUtils;

public class CityBaseFareBreakUpResponse  implements Validatable, Parcelable {

    @SerializedName("display_text")
    private String displayText;
    /**
     * With no SerializedName, Gson matches this field to the JSON key "value" by its name, and
     * likewise unit and status.
     */
    private String value;
    @SerializedName("base_value")
    private String baseValue;
    private String unit;
    public String status;

    @SerializedName("request_type")
    public String requestType;

    /**
     * Reads must follow the write order in writeToParcel exactly, or the fields come back shifted
     * into one another.
     */
    protected CityBaseFareBreakUpResponse(Parcel in) {
        status = in.readString();
        requestType = in.readString();
        displayText = in.readString();
        value = in.readString();
        baseValue = in.readString();
        unit = in.readString();
    }

    public static final Creator<CityBaseFareBreakUpResponse> CREATOR = new Creator<CityBaseFareBreakUpResponse>() {
        @Override
        public CityBaseFareBreakUpResponse createFromParcel(Parcel in) {
            return new CityBaseFareBreakUpResponse(in);
        }

        @Override
        public CityBaseFareBreakUpResponse[] newArray(int size) {
            return new CityBaseFareBreakUpResponse[size];
        }
    };

    public String getBaseValue() {
        return baseValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        // An entry with empty baseValue and unit still passes, for example displayText "Base fare"
        // with value "50".
        return StringUtils.isNotEmpty(displayText) && StringUtils.isNotEmpty(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(requestType);
        dest.writeString(displayText);
        dest.writeString(value);
        dest.writeString(baseValue);
        dest.writeString(unit);
    }
}
