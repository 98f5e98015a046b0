/*
 * Describes an action received from the network: a main action, a mid action, their string
 * attribute maps, event attributes and sheet info, mapped by Gson from snake_case keys. It can be
 * sent through an Android Parcel, where each map is written as a presence byte followed by a
 * Bundle. The Parcel constructor reads the fields back in the same order. sheetInfo is not
 * parcelled, so it is null after a round trip, and empty maps come back null. Subclasses such as
 * NetworkButton append their own fields after these.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class NetworkAction implements Parcelable {

    @SerializedName("action_type")
    public String actionType;

    public String action;

    @SerializedName("action_attr")
    public HashMap<String, String> actionAttr;

    @SerializedName("mid_action_type")
    public String midActionType;

    @SerializedName("mid_action")
    public String midAction;

    @SerializedName("mid_action_attr")
    public HashMap<String, String> midActionAttr;

    @SerializedName("event_attr")
    public HashMap<String, String> eventAttr;

    @SerializedName("sheet_info")
    public InterceptionDetail sheetInfo;


    public NetworkAction() {

    }


    public String getActionType() {
        return actionType;
    }

    /**
     * Returns the main action attributes. NetworkButton overrides this to fall back on its own
     * map.
     */
    public HashMap<String, String> getAttr() {
        return actionAttr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionType);
        dest.writeString(this.action);

        // A 1 byte means a Bundle follows. A 0 byte covers both a null map and an empty one, so an
        // empty map is read back as null.
        if (actionAttr != null && !actionAttr.isEmpty()) {
            dest.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> stringStringEntry : actionAttr.entrySet()) {
                bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            dest.writeBundle(bundle);
        } else {
            dest.writeByte((byte) 0);
        }

        dest.writeString(this.midActionType);
        dest.writeString(this.midAction);
        if (midActionAttr != null && !midActionAttr.isEmpty()) {
            dest.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> stringStringEntry : midActionAttr.entrySet()) {
                bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            dest.writeBundle(bundle);
        } else {
            dest.writeByte((byte) 0);
        }

        if (eventAttr != null && !eventAttr.isEmpty()) {
            dest.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> stringStringEntry : eventAttr.entrySet()) {
                bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            dest.writeBundle(bundle);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    /**
     * Reads must mirror writeToParcel exactly: actionType, action, then a flag and bundle;
     * midActionType, midAction, then a flag and bundle; then the event flag and bundle.
     */
    protected NetworkAction(Parcel in) {
        this.actionType = in.readString();
        this.action = in.readString();
        // A bundle is read only when its flag is 1. Otherwise the map stays null and no bytes are
        // consumed for it.
        byte ac = in.readByte();
        if (ac == 1) {
            this.actionAttr = new HashMap<>();
            // Bundle values are plain strings, so the String class loader is enough to unparcel
            // them.
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    this.actionAttr.put(key, bundle.getString(key));
                }
            }
        }
        this.midActionType = in.readString();
        this.midAction = in.readString();
        byte mc = in.readByte();
        if (mc == 1) {
            this.midActionAttr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    this.midActionAttr.put(key, bundle.getString(key));
                }
            }
        }
        byte ec = in.readByte();
        if (ec == 1) {
            this.eventAttr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    this.eventAttr.put(key, bundle.getString(key));
                }
            }
        }
    }

    /**
     * Creates base instances only. A subclass needs its own CREATOR so that its extra fields are
     * read.
     */
    public static final Creator<NetworkAction> CREATOR = new Creator<NetworkAction>() {
        @Override
        public NetworkAction createFromParcel(Parcel source) {
            return new NetworkAction(source);
        }

        @Override
        public NetworkAction[] newArray(int size) {
            return new NetworkAction[size];
        }
    };
}
