/*
 * Parcelable pair of an id and display text; writeToParcel and the Parcel constructor must handle
 * the fields in the same order, id first and then text.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ImprovementOption implements Parcelable {
    private int id;

    private String displayText;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.displayText);
    }

    protected ImprovementOption(Parcel in) {
        this.id = in.readInt();
        this.displayText = in.readString();
    }

    /**
     * Lets Android rebuild single instances and sized arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<ImprovementOption> CREATOR = new Parcelable.Creator<ImprovementOption>() {
        @Override
        public ImprovementOption createFromParcel(Parcel source) {
            return new ImprovementOption(source);
        }

        @Override
        public ImprovementOption[] newArray(int size) {
            return new ImprovementOption[size];
        }
    };
}
