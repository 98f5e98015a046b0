/*
 * Lets a CabFeature cross an Android Parcel by writing and reading its two string fields in one
 * fixed order. Both directions share an IdentityCollection that gives each object an integer key.
 * An object already seen in the same pass is written as its key alone and read back as the same
 * instance. CREATOR rebuilds the wrapper through read with a fresh collection, and writeToParcel
 * calls write with a fresh one too.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CabFeature$$Parcelable
    implements Parcelable, ParcelWrapper<CabFeature>
{
    private CabFeature cabFeature$$0;
    public static final Parcelable.Creator<CabFeature$$Parcelable> CREATOR = new Parcelable.Creator<CabFeature$$Parcelable>()
    {
        @Override
        public CabFeature$$Parcelable createFromParcel(Parcel parcel)
        {
            return new CabFeature$$Parcelable(CabFeature$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CabFeature$$Parcelable[] newArray(int size)
        {
            return new CabFeature$$Parcelable[size];
        }
    };

    public CabFeature$$Parcelable(CabFeature feature)
    {
        this.cabFeature$$0 = feature;
    }

    public static CabFeature read(Parcel parcel, IdentityCollection identityMap)
    {
        // The key comes first because write always begins with a writeInt.
        int identity = parcel.readInt();
        CabFeature feature;
        if (identityMap.containsKey(identity))
        {
            // A reserved key points at an object still being built, so reaching it again means a
            // reference loop.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            feature = (CabFeature) identityMap.get(identity);
        }
        else
        {
            // The slot is reserved before the fields are read, so a nested reference back to this
            // object hits the reserved check instead of recursing.
            int reservation = identityMap.reserve();
            feature = new CabFeature();
            identityMap.put(reservation, feature);
            feature.iconUrl = parcel.readString();
            feature.text = parcel.readString();
            identityMap.put(identity, feature);
        }
        return feature;
    }

    public static void write(CabFeature feature, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A result of -1 means this object has not yet been written in this pass.
        int identity = identityMap.getKey(feature);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(feature));
            // The order iconUrl then text must match the reads in read.
            parcel.writeString(feature.iconUrl);
            parcel.writeString(feature.text);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public CabFeature getParcel()
    {
        return this.cabFeature$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(this.cabFeature$$0, parcel, flags, new IdentityCollection());
    }
}
