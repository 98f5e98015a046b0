/*
 * Carries a user's SI card token, masked card, target, threshold, start and end times, a count and
 * a status, and moves them between Android components as a Parcel. writeToParcel and the Parcel
 * constructor must stay in lockstep: both handle two strings, four longs, an int and then the
 * status enum, in the same order. getClone builds a field-by-field copy for callers that need to
 * edit a copy without changing the original.
 */
package com.lorvinor.olamoneyrest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SiUserInfoResponse implements Parcelable {
    public String maskCard;
    public String cardToken;
    public long omSiTarget;
    public long omSiThreshold;
    public long omSiStrtDt;
    public long omSiEndDt;
    public int omSidisCnt;
    public SiStatusEnum omSiStatus;

    public static final Parcelable.Creator<SiUserInfoResponse> CREATOR = new Parcelable.Creator<SiUserInfoResponse>() {
        @Override
        public SiUserInfoResponse createFromParcel(Parcel in) {
            return new SiUserInfoResponse(in);
        }

        @Override
        public SiUserInfoResponse[] newArray(int size) {
            return new SiUserInfoResponse[size];
        }
    };

    /**
     * Empty constructor used by getClone; every field starts at its default: null strings and
     * status, zero numbers.
     */
    public SiUserInfoResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and the enum are immutable, and the rest are primitives, so the copy shares no
     * mutable state with this instance.
     */
    public SiUserInfoResponse getClone() {
        SiUserInfoResponse siUserInfoResponse = new SiUserInfoResponse();
        siUserInfoResponse.maskCard = this.maskCard;
        siUserInfoResponse.cardToken = this.cardToken;
        siUserInfoResponse.omSiTarget = this.omSiTarget;
        siUserInfoResponse.omSiThreshold = this.omSiThreshold;
        siUserInfoResponse.omSiStrtDt = this.omSiStrtDt;
        siUserInfoResponse.omSiEndDt = this.omSiEndDt;
        siUserInfoResponse.omSidisCnt = this.omSidisCnt;
        siUserInfoResponse.omSiStatus = this.omSiStatus;
        return siUserInfoResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.maskCard);
        dest.writeString(this.cardToken);
        dest.writeLong(this.omSiTarget);
        dest.writeLong(this.omSiThreshold);
        dest.writeLong(this.omSiStrtDt);
        dest.writeLong(this.omSiEndDt);
        dest.writeInt(this.omSidisCnt);
        // Enums are Serializable, so the status travels as a serialized object, and a null status
        // comes back as null.
        dest.writeSerializable(this.omSiStatus);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them; Parcel values carry no
     * names, so reordering either side misaligns every later field.
     */
    protected SiUserInfoResponse(Parcel in) {
        this.maskCard = in.readString();
        this.cardToken = in.readString();
        this.omSiTarget = in.readLong();
        this.omSiThreshold = in.readLong();
        this.omSiStrtDt = in.readLong();
        this.omSiEndDt = in.readLong();
        this.omSidisCnt = in.readInt();
        this.omSiStatus = (SiStatusEnum)in.readSerializable();
    }
}
