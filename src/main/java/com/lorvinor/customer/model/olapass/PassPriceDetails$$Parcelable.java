/*
 * Lets a PassPriceDetails travel in an Android Parcel: write puts out an identity key and then
 * three strings, and read takes them back in the same order. The IdentityCollection passed through
 * both methods means a second reference to the same instance within one parcel operation costs
 * only its key, and read returns the object it already built for that key. writeToParcel and
 * CREATOR each begin with an empty collection.
 */
package com.lorvinor.customer.model.olapass;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PassPriceDetails$$Parcelable
        implements Parcelable, ParcelWrapper<PassPriceDetails>
{

    public static final Creator<PassPriceDetails$$Parcelable> CREATOR = new Creator<PassPriceDetails$$Parcelable>()
    {

        public PassPriceDetails$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PassPriceDetails$$Parcelable(PassPriceDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public PassPriceDetails$$Parcelable[] newArray(int size)
        {
            return new PassPriceDetails$$Parcelable[size];
        }
    };
    private PassPriceDetails passPriceDetails$$0;


    public PassPriceDetails$$Parcelable(PassPriceDetails passpricedetails)
    {
        passPriceDetails$$0 = passpricedetails;
    }

    /**
     * Expects the int key followed by discountedPrice, actualPrice and currency, the order write
     * uses.
     */
    public static PassPriceDetails read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity)) {
            // A key that is reserved but not yet filled means a loop back to an object still under
            // construction. That cannot be resolved, so an exception is thrown.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (PassPriceDetails)identityMap.get(identity);
        }
        // The instance first goes into a reserved slot, then is stored under the parcel's key once
        // all three strings are read.
        int reservation = identityMap.reserve();
        PassPriceDetails passpricedetails = new PassPriceDetails();
        identityMap.put(reservation, passpricedetails);
        passpricedetails.discountedPrice = parcel.readString();
        passpricedetails.actualPrice = parcel.readString();
        passpricedetails.currency = parcel.readString();
        identityMap.put(identity, passpricedetails);
        return passpricedetails;
    }

    public static void write(PassPriceDetails passpricedetails, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // For an instance already written in this operation (getKey not -1), only the key goes
        // out; otherwise a new key from put comes before the three strings.
        int identity = identityMap.getKey(passpricedetails);
        if(identity != -1)
        {
            parcel.writeInt(identity);
            return;
        } else
        {
            parcel.writeInt(identityMap.put(passpricedetails));
            parcel.writeString(passpricedetails.discountedPrice);
            parcel.writeString(passpricedetails.actualPrice);
            parcel.writeString(passpricedetails.currency);
            return;
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public PassPriceDetails getParcel()
    {
        return passPriceDetails$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(passPriceDetails$$0, parcel, flags, new IdentityCollection());
    }
}
