/*
 * Parceler wrapper that flattens a RideBenefits, including its nested OlaPassInfo and its
 * AddOnCardInfo list, into an Android Parcel and back. write and read walk the fields in one fixed
 * order and share a single IdentityCollection per pass with OlaPassInfo$$Parcelable, so a repeated
 * instance travels as a back-reference. writeToParcel and CREATOR each start their pass with a
 * fresh collection.
 */
package com.lorvinor.customer.model.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.trackride.AddOnCardInfo;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RideBenefits$$Parcelable implements Parcelable, ParcelWrapper<RideBenefits>
{
    private RideBenefits rideBenefits;

    public RideBenefits$$Parcelable(RideBenefits rideBenefits)
    {
        this.rideBenefits = rideBenefits;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        write(rideBenefits, parcel, flags, new IdentityCollection());
    }

    public static void write(RideBenefits benefits, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this object has not been written yet in this pass; any other key is written
        // alone as a back-reference.
        int identity = identityMap.getKey(benefits);
        if (identity != -1)
        {
            parcel.writeInt(identity);
        } else
        {
            parcel.writeInt(identityMap.put(benefits));
            // Passes the same identityMap so an OlaPassInfo already written in this pass becomes a
            // back-reference instead of a second copy.
            OlaPassInfo$$Parcelable.write(benefits.olaPassInfo, parcel, flags, identityMap);
            parcel.writeString(benefits.benefitsTitle);
            parcel.writeString(benefits.sharePassText);
            // The size slot doubles as a null marker: -1 for a null list and 0 for an empty one,
            // so read can restore the difference.
            if (benefits.addOnCards == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(benefits.addOnCards.size());
                for (AddOnCardInfo addOnCardInfo : benefits.addOnCards)
                {
                    // Each card goes through the platform Parcelable mechanism rather than this
                    // identity map, so a card repeated in the list is written twice.
                    parcel.writeParcelable(addOnCardInfo, flags);
                }
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<RideBenefits$$Parcelable> CREATOR = new Creator<RideBenefits$$Parcelable>()
    {
        @Override
        public RideBenefits$$Parcelable createFromParcel(Parcel parcel)
        {
            return new RideBenefits$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public RideBenefits$$Parcelable[] newArray(int size)
        {
            return new RideBenefits$$Parcelable[size];
        }
    };

    public static RideBenefits read(Parcel parcel, IdentityCollection identityMap)
    {
        // Mirrors write(): identity int, olaPassInfo, title, share pass text, list size, then the items.
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity))
        {
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (RideBenefits) identityMap.get(identity);
        }
        // The key is reserved before any field is read, so a nested read that loops back to this
        // object is caught as a reserved key.
        int key = identityMap.reserve();
        RideBenefits benefits = new RideBenefits();
        identityMap.put(key, benefits);
        // Must come right after the identity int, because write puts the nested OlaPassInfo before
        // the strings.
        benefits.olaPassInfo = OlaPassInfo$$Parcelable.read(parcel, identityMap);
        benefits.benefitsTitle = parcel.readString();
        benefits.sharePassText = parcel.readString();
        int size = parcel.readInt();
        java.util.ArrayList<AddOnCardInfo> list;
            // A negative size, written for a null list, restores null; 0 restores an empty list.
            if (size < 0)
            {
                list = null;
            } else
            {
               list = new java.util.ArrayList<AddOnCardInfo>(size);
                for (int i = 0;
                     i < size; i++)
                {
                   // Uses this class's loader to locate the AddOnCardInfo class when reading each
                   // card.
                   list.add(parcel.<AddOnCardInfo>readParcelable(RideBenefits$$Parcelable.class.getClassLoader()));
                }
            }
            benefits.addOnCards = list;
            // Registers the finished object under the stream identity so back-references later in
            // the parcel resolve to it.
            identityMap.put(identity, benefits);
            return benefits;
        }

        @Override
        public RideBenefits getParcel()
        {
            return rideBenefits;
        }
    }
