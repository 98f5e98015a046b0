/*
 * Carries a status, a message and a cross-sell offer, and extends a bottom sheet section so that
 * it can travel in a Parcel.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.models.BottomSheetSection;

public class DortarixStatusResponse extends BottomSheetSection {

    public String status;
    public String message;
    public CrossSellProduct crossSellProduct;

    public DortarixStatusResponse() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, then status and message; the Parcel constructor reads in
        // this same order, so the two must change together.
        super.writeToParcel(dest, flags);
        dest.writeString(this.status);
        dest.writeString(this.message);
    }

    protected DortarixStatusResponse(Parcel in) {
        super(in);
        this.status = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<DortarixStatusResponse> CREATOR = new Parcelable.Creator<DortarixStatusResponse>() {
        @Override
        public DortarixStatusResponse createFromParcel(Parcel source) {
            return new DortarixStatusResponse(source);
        }

        @Override
        public DortarixStatusResponse[] newArray(int size) {
            return new DortarixStatusResponse[size];
        }
    };
}
