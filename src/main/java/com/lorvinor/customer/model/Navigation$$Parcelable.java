/*
 * Carries a Navigation's toolbarTitle, toolbarCta and toolbarSubTitle strings through an Android
 * Parcel. write prefixes them with an identity int from the IdentityCollection. read consumes that
 * int and then the three strings in the same order. writeToParcel and CREATOR create a new
 * collection for each top-level parcel operation.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class Navigation$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<Navigation> {
    private Navigation wrapped;

    public Navigation$$Parcelable(Navigation navigation) {
        this.wrapped = navigation;
    }

    public int describeContents() {
        return 0;
    }

    public Navigation getParcel() {
        return this.wrapped;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.wrapped, parcel, flags, new IdentityCollection());
    }

    /**
     * A previously seen identity returns the earlier Navigation, or throws while that identity is
     * still reserved. Otherwise the object is built with its fields read as title, toolbarCta and
     * subtitle, then registered under its identity.
     */
    public static Navigation read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Navigation) identityMap.get(identity);
        }
        int reservation = identityMap.reserve();
        Navigation navigation = new Navigation();
        identityMap.put(reservation, navigation);
        navigation.toolbarTitle = parcel.readString();
        navigation.toolbarCta = parcel.readString();
        navigation.toolbarSubTitle = parcel.readString();
        identityMap.put(identity, navigation);
        return navigation;
    }

    /**
     * Reordering these writes without reordering read would, for example, put the subtitle into
     * toolbarCta on the receiving side.
     */
    public static void write(Navigation navigation, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap.getKey(navigation);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityMap.put(navigation));
        parcel.writeString(navigation.toolbarTitle);
        parcel.writeString(navigation.toolbarCta);
        parcel.writeString(navigation.toolbarSubTitle);
    }

    public static final Parcelable.Creator<Navigation$$Parcelable> CREATOR = new Parcelable.Creator<Navigation$$Parcelable>() {
        public Navigation$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts from a new IdentityCollection, as writeToParcel does.
            return new Navigation$$Parcelable(Navigation$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Navigation$$Parcelable[] newArray(int size) {
            return new Navigation$$Parcelable[size];
        }
    };
}
