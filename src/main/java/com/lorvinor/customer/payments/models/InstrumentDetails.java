/*
 * Pairs a payment instrument's id with its attribute block, which Gson maps from the keys id and
 * attrib. The pair is made Parcelable by nesting InstrumentAttributes inside it.
 */
package com.lorvinor.customer.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InstrumentDetails implements Parcelable {

    public
    @SerializedName("id")
    String instrumentId;

    public
    @SerializedName("attrib")
    InstrumentAttributes attributes;

    public InstrumentDetails(String instrumentId, InstrumentAttributes attributes) {
        this.instrumentId = instrumentId;
        this.attributes = attributes;
    }

    public InstrumentDetails(Parcel in) {
        // Attributes are read first and the id second, matching writeToParcel.
        // InstrumentAttributes' class loader is passed so that the nested CREATOR can be found.
        attributes = in.readParcelable(InstrumentAttributes.class.getClassLoader());
        instrumentId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the nested object's class name before its fields, and a null
        // attributes value is written and read back as null.
        dest.writeParcelable(attributes, flags);
        dest.writeString(instrumentId);
    }

    public static final Creator<InstrumentDetails> CREATOR = new Creator<InstrumentDetails>() {
        @Override
        public InstrumentDetails createFromParcel(Parcel in) {
            return new InstrumentDetails(in);
        }

        @Override
        public InstrumentDetails[] newArray(int size) {
            return new InstrumentDetails[size];
        }
    };

}
