/*
 * Turns a network action into a button with text, a selected flag, a disabled flag, a type and a
 * color. It keeps its own type and attribute map alongside the inherited actionType and
 * actionAttr. combineTypeAndAttr copies whichever side is set into the empty one, and the getters
 * prefer the inherited values. Parceling writes the inherited fields first, then text, selected,
 * type and the private map; disabled and color are not written.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkButton extends NetworkAction {

    /**
     * Kept apart from actionAttr. getAttr returns it only when actionAttr is null.
     */
    private HashMap<String, String> attr;

    public String text;
    public boolean selected;
    public boolean disabled;
    public String type;
    public String color;

    public NetworkButton() {

    }

    /**
     * Fills whichever of type and actionType is empty from the other; when both are set, they stay
     * as they are even if they differ. The maps are linked the same way, so after a copy both
     * fields refer to one map instance.
     */
    public void combineTypeAndAttr() {
        if (TextUtils.isEmpty(type) && !TextUtils.isEmpty(this.actionType)) {
            type = this.actionType;
        } else if(!TextUtils.isEmpty(type) && TextUtils.isEmpty(this.actionType)){
            this.actionType = type;
        }
        if ((attr != null && this.actionAttr == null )
                || (attr == null && this.actionAttr != null))
        {
            if (attr == null) {
                attr = this.actionAttr;
            } else {
                this.actionAttr = attr;
            }
        }
    }

    @Override
    public String getActionType() {
        // Example: an actionType of "" with a type of "open" returns "open".
        return TextUtils.isEmpty(this.actionType) ? type : actionType;
    }

    @Override
    public HashMap<String, String> getAttr() {
        return this.actionAttr == null ? attr : actionAttr;
    }

    /**
     * Gives each still-null map the supplied one. A null argument changes nothing.
     */
    void setAttrIfNull(HashMap<String , String> hashMap){
        if(attr == null){
            attr = hashMap;
        }
        if(actionAttr == null){
            actionAttr = hashMap;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must come first because the Parcel constructor calls super(in) before
        // reading these.
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.type);
        if (attr != null && !attr.isEmpty()) {
            dest.writeByte((byte) 1);
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> stringStringEntry : attr.entrySet()) {
                bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
            dest.writeBundle(bundle);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public NetworkButton(Parcel in) {
        super(in);
        this.text = in.readString();
        // Any byte other than 1 reads as not selected.
        this.selected = in.readByte() == 1;
        this.type = in.readString();
        byte attrc = in.readByte();
        if (attrc == 1) {
            this.attr = new HashMap<>();
            Bundle bundle = in.readBundle(String.class.getClassLoader());
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    this.attr.put(key, bundle.getString(key));
                }
            }
        }
    }

    public static final Creator<NetworkButton> CREATOR = new Creator<NetworkButton>() {
        @Override
        public NetworkButton createFromParcel(Parcel source) {
            return new NetworkButton(source);
        }

        @Override
        public NetworkButton[] newArray(int size) {
            return new NetworkButton[size];
        }
    };
}
