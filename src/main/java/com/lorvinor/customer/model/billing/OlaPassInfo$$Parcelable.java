/*
 * Parceler wrapper that moves an OlaPassInfo across an Android Parcel. write puts an identity int,
 * then text and type; read consumes them in the same order, so the two methods must change
 * together. A shared IdentityCollection makes an instance seen twice in one pass go out as a bare
 * identity int, which read resolves to the object built earlier.
 */
package com.lorvinor.customer.model.billing;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OlaPassInfo$$Parcelable implements Parcelable, ParcelWrapper<OlaPassInfo>
{
    private OlaPassInfo olaPassInfo;

    public OlaPassInfo$$Parcelable(OlaPassInfo olaPassInfo)
    {
        this.olaPassInfo = olaPassInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(olaPassInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * Static so other wrappers, such as RideBenefits$$Parcelable, can embed this object using
     * their own identityMap.
     */
    public static void write(OlaPassInfo info, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this instance has not been written yet in this pass.
        int identity = identityMap.getKey(info);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            // put registers the instance and returns its new key, written first so read can map it
            // back.
            parcel.writeInt(identityMap.put(info));
            parcel.writeString(info.text);
            parcel.writeString(info.type);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<OlaPassInfo$$Parcelable> CREATOR = new Creator<OlaPassInfo$$Parcelable>()
    {
        @Override
        public OlaPassInfo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new OlaPassInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public OlaPassInfo$$Parcelable[] newArray(int size)
        {
            return new OlaPassInfo$$Parcelable[size];
        }
    };

    public static OlaPassInfo read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            // A reserved key means that instance is still being built further up the stack, so
            // returning it would hand out a half-built object.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OlaPassInfo) identityMap.get(identity);
        }
        // Reserving a key before reading fields lets nested reads see this object as in progress.
        int key = identityMap.reserve();
        OlaPassInfo info = new OlaPassInfo();
        identityMap.put(key, info);
        info.text = parcel.readString();
        info.type = parcel.readString();
        // Registers the finished object under the stream's identity so later back-references
        // resolve to it.
        identityMap.put(identity, info);
        return info;
    }

    @Override
    public OlaPassInfo getParcel()
    {
        return olaPassInfo;
    }

}
