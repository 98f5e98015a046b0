/*
 * Parcelable holder of five strings for a Wi-Fi entry: header, bottom text, network name, password
 * and type. Instances are rebuilt from a Parcel through CREATOR and the protected constructor.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiDetail implements Parcelable {
    private String header;

    private String bottom_text;

    private String wifi_name;

    private String wifi_password;
    private String type;

    protected WifiDetail(Parcel in) {

        // Reads follow writeToParcel's order exactly: header, bottom text, name, password, type.
        this.header=in.readString();
        this.bottom_text=in.readString();
        this.wifi_name=in.readString();
        this.wifi_password=in.readString();
        this.type=in.readString();
    }


    public static final Creator<WifiDetail> CREATOR = new Creator<WifiDetail>() {
        @Override
        public WifiDetail createFromParcel(Parcel in) {
            return new WifiDetail(in);
        }

        @Override
        public WifiDetail[] newArray(int size) {
            return new WifiDetail[size];
        }
    };
    public String getBottomText() {
        return bottom_text;
    }

    public String getHeader() {
        return header;
    }

    public String getWifiName() {
        return wifi_name;
    }

    public String getWifiPassword() {
        return wifi_password;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    // Writes the same five strings in the order the Parcel constructor reads them; a null string
    // is written and read back as null.
    dest.writeString(this.header);
    dest.writeString(this.bottom_text);
    dest.writeString(this.wifi_name);
    dest.writeString(this.wifi_password);
    dest.writeString(this.type);

    }
}
