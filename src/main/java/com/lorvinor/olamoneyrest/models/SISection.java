/*
 * Holds a section header, a card, message lines, dues and no-dues bottom-sheet sections and a
 * skip-delete block flag, filled by Gson, with card and messages matched by field name. It travels
 * between components as a Parcelable.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SISection implements Parcelable {

    @SerializedName("header")
    public String sectionHeader;
    public SICard card;
    public String[] messages;
    @SerializedName("dues_info_section")
    public BottomSheetSection duesInfoSection;
    @SerializedName("no_dues_info_section")
    public BottomSheetSection noDuesInfoSection;

    @SerializedName("block_for_skip_delete")
    public boolean blockForSkipDelete;

    /**
     * Reads in the order writeToParcel writes: header, dues section, no-dues section, then the
     * flag as one byte where any non-zero value is true. card and messages are not in the parcel,
     * so they are null after unparcelling.
     */
    protected SISection(Parcel in) {
        sectionHeader = in.readString();
        duesInfoSection = in.readParcelable(BottomSheetSection.class.getClassLoader());
        noDuesInfoSection = in.readParcelable(BottomSheetSection.class.getClassLoader());
        blockForSkipDelete = in.readByte() != 0;
    }

    public static final Creator<SISection> CREATOR = new Creator<SISection>() {
        @Override
        public SISection createFromParcel(Parcel in) {
            return new SISection(in);
        }

        @Override
        public SISection[] newArray(int size) {
            return new SISection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionHeader);
        dest.writeParcelable(duesInfoSection, flags);
        dest.writeParcelable(noDuesInfoSection, flags);
        dest.writeByte((byte) (blockForSkipDelete ? 1 : 0));
    }
}
