/*
 * Bottom sheet content: header, messages, buttons, a next action and interruptions. It is passed
 * as a Parcel holding header, messages, buttons and next action.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomSheetSection implements Parcelable {
    public String header;
    public String[] messages;
    public NetworkAction nextAction;
    public Interruption[] interruptions;
    public NetworkButton[] buttons;

    public BottomSheetSection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (header, messages, buttons, next action) must match the read order in
        // the Parcel constructor.
        dest.writeString(this.header);
        dest.writeStringArray(this.messages);
        dest.writeTypedArray(this.buttons, flags);
        dest.writeParcelable(this.nextAction, flags);
    }

    protected BottomSheetSection(Parcel in) {
        this.header = in.readString();
        this.messages = in.createStringArray();
        this.buttons = in.createTypedArray(NetworkButton.CREATOR);
        // The NetworkAction class loader is passed so that the nested Parcelable can be created.
        this.nextAction = in.readParcelable(NetworkAction.class.getClassLoader());
    }

    public static final Creator<BottomSheetSection> CREATOR = new Creator<BottomSheetSection>() {
        @Override
        public BottomSheetSection createFromParcel(Parcel source) {
            return new BottomSheetSection(source);
        }

        @Override
        public BottomSheetSection[] newArray(int size) {
            return new BottomSheetSection[size];
        }
    };
}
