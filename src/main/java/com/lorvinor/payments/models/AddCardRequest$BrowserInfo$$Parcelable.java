/*
 * Parcels AddCardRequest.BrowserInfo, two header Strings. It is reached mainly through the
 * MetaData wrapper, which calls the static read and write with its shared IdentityCollection. Each
 * block is an identity int followed, on first appearance only, by acceptHeader and then userAgent.
 */
package com.lorvinor.payments.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class AddCardRequest$BrowserInfo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<AddCardRequest.BrowserInfo> {
    private AddCardRequest.BrowserInfo browserInfo$$0;
    /**
     * Starts a new IdentityCollection, so identities from other parcels never match ones in this
     * parcel.
     */
    public static final Creator<AddCardRequest$BrowserInfo$$Parcelable> CREATOR = new Creator<AddCardRequest$BrowserInfo$$Parcelable>() {
        public AddCardRequest$BrowserInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new AddCardRequest$BrowserInfo$$Parcelable(AddCardRequest$BrowserInfo$$Parcelable.read(parcel, new org.parceler.IdentityCollection()));
        }

        public AddCardRequest$BrowserInfo$$Parcelable[] newArray(int size) {
            return new AddCardRequest$BrowserInfo$$Parcelable[size];
        }
    };

    public AddCardRequest$BrowserInfo$$Parcelable(AddCardRequest.BrowserInfo browserInfo) {
        this.browserInfo$$0 = browserInfo;
    }

    /**
     * An identity already present in identityMap returns the stored instance and consumes no
     * further data; otherwise exactly two strings follow.
     */
    public static AddCardRequest.BrowserInfo read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // Instance already known from earlier in this parcel
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AddCardRequest.BrowserInfo) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        AddCardRequest.BrowserInfo browserInfo = new AddCardRequest.BrowserInfo();
        // Stored under the reservation before the strings are read, then again under the parcel
        // identity once filled.
        identityMap.put(reservation, browserInfo);
        browserInfo.acceptHeader = parcel.readString();
        browserInfo.userAgent = parcel.readString();
        identityMap.put(identity, browserInfo);
        return browserInfo;
    }

    /**
     * Example: writing the same BrowserInfo twice with one identityMap emits the identity plus two
     * strings the first time and only the identity int the second time; read then returns the same
     * object for both.
     */
    public static void write(AddCardRequest.BrowserInfo browserInfo, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        int identity = identityMap.getKey(browserInfo);
        if (identity == -1) {
            parcel.writeInt(identityMap.put(browserInfo));
            parcel.writeString(browserInfo.acceptHeader);
            parcel.writeString(browserInfo.userAgent);
            return;
        }
        parcel.writeInt(identity);
    }

    /**
     * A fresh org.parceler.IdentityCollection is used per top-level write.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.browserInfo$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public int describeContents() {
        return 0;
    }

    public AddCardRequest.BrowserInfo getParcel() {
        return this.browserInfo$$0;
    }
}
