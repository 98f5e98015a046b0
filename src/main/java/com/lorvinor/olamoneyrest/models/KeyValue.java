package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named value, such as a biller's input field and what the user typed, or a receipt row.
 * Sent and read as JSON with the keys "name" and "value".
 */
public class KeyValue implements Parcelable {
    public String name;
    public String value;

    public KeyValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    protected KeyValue(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
