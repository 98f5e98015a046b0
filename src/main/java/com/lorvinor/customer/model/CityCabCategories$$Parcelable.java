/*
 * Lets a CityCabCategories cross an Android Parcel by writing its id and display_name in a fixed
 * order. write and read share an IdentityCollection, so the first write of an object stores a new
 * key plus both strings. A repeat of that object in the same pass stores only the key, and read
 * returns the already built instance for it. CREATOR and writeToParcel each start a fresh
 * collection, so identity sharing holds only within one parcel operation.
 */
package com.lorvinor.customer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CityCabCategories$$Parcelable
    implements Parcelable, ParcelWrapper<CityCabCategories>
{
    private CityCabCategories cityCabCategories$$0;
    public static final Parcelable.Creator<CityCabCategories$$Parcelable> CREATOR = new Parcelable.Creator<CityCabCategories$$Parcelable>()
    {
        @Override
        public CityCabCategories$$Parcelable createFromParcel(Parcel parcel)
        {
            return new CityCabCategories$$Parcelable(CityCabCategories$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public CityCabCategories$$Parcelable[] newArray(int size)
        {
            return new CityCabCategories$$Parcelable[size];
        }
    };

    public CityCabCategories$$Parcelable(CityCabCategories categories)
    {
        this.cityCabCategories$$0 = categories;
    }

    public static CityCabCategories read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        CityCabCategories categories;
        // A key already in the map means this object was read earlier in the pass, or is still
        // being read.
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            categories = (CityCabCategories) identityMap.get(identity);
        }
        else
        {
            // Reserving before the fields are read marks the object as under construction. A loop
            // back to it then fails at the isReserved check.
            int reservation = identityMap.reserve();
            categories = new CityCabCategories();
            identityMap.put(reservation, categories);
            categories.id = parcel.readString();
            categories.display_name = parcel.readString();
            // Registering under the key taken from the parcel lets later references resolve to
            // this instance.
            identityMap.put(identity, categories);
        }
        return categories;
    }

    public static void write(CityCabCategories categories, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 signals an unseen object, which gets a fresh key from put.
        int identity = identityMap.getKey(categories);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(categories));
            // The order id then display_name must mirror the reads in read.
            parcel.writeString(categories.id);
            parcel.writeString(categories.display_name);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public CityCabCategories getParcel()
    {
        return this.cityCabCategories$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(this.cityCabCategories$$0, parcel, flags, new IdentityCollection());
    }
}
