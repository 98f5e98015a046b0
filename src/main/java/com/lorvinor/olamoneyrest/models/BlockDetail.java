/*
 * Status, action and an optional string map of attributes, passed between components as a Parcel.
 * writeToParcel writes status, action, the map size and then each key followed by its value. The
 * Parcel constructor reads in exactly that order, so both must change together.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BlockDetail implements Parcelable {
    public String status;
    public String action;
    public HashMap<String, String> attr;

    public static final Creator<BlockDetail> CREATOR = new Creator<BlockDetail>() {
        @Override
        public BlockDetail createFromParcel(Parcel in) {
            return new BlockDetail(in);
        }

        @Override
        public BlockDetail[] newArray(int size) {
            return new BlockDetail[size];
        }
    };

    public BlockDetail(Parcel in) {
        status = in.readString();
        action = in.readString();
        int size = in.readInt();
        // A size of zero leaves attr null, so an empty map and a null map both come back as null.
        if (size > 0) {
            attr = new HashMap<String, String>();
            for (int id =0 ; id<size ; id++) {
                // Key is read before value, matching the write order below.
                attr.put(in.readString(), in.readString());
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(action);

        if (attr == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(attr.size());
            Set<Map.Entry<String, String>> set = attr.entrySet();
            for (Map.Entry<String, String> valPair : set) {
                dest.writeString(valPair.getKey());
                dest.writeString(valPair.getValue());
            }

        }
    }
}
