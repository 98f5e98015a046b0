/*
 * Moves an OfferDetails through an Android Parcel. writeToParcel calls write with a fresh
 * IdentityCollection, and CREATOR.createFromParcel calls read with another fresh one and wraps the
 * result. Both sides walk the fields in one fixed order: the upsell list, then the offer list,
 * each as a count followed by its elements. The same IdentityCollection is handed to the nested
 * InstrumentUpSellOffer and InstrumentOffer readers and writers, so keys are counted across the
 * whole parcel. getParcel returns the wrapped object.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class OfferDetails$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<OfferDetails>
{

    private OfferDetails offerDetails$$0;
    public static final android.os.Parcelable.Creator<OfferDetails$$Parcelable> CREATOR = new android.os.Parcelable.Creator<OfferDetails$$Parcelable>() {


        @Override
        public OfferDetails$$Parcelable createFromParcel(Parcel parcel)
        {
            return new OfferDetails$$Parcelable(OfferDetails$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public OfferDetails$$Parcelable[] newArray(int i)
        {
            return new OfferDetails$$Parcelable[i];
        }

    }
;

    public OfferDetails$$Parcelable(OfferDetails offerDetails)
    {
        offerDetails$$0 = offerDetails;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Each call starts a new IdentityCollection, so keys never carry over from one parcel to
     * another.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(offerDetails$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Reads an identity key first; only for a key not seen before does it build an OfferDetails
     * and read its two lists.
     */
    public static OfferDetails read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        // A key that is already filled returns the earlier instance, so one object written twice
        // into a parcel reads back as one shared object; a key that is still only reserved throws
        // instead.
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (OfferDetails)identitycollection.get(i);
            }
        }
        // The new object is put under a freshly reserved slot before its lists are read, and under
        // the parcel's key i once it is complete.
        int j = identitycollection.reserve();
        OfferDetails offerdetails = new OfferDetails();
        identitycollection.put(j, offerdetails);
        int k = parcel.readInt();
        ArrayList upsellList;
        int i1;
        ArrayList offersList;
        // A negative count marks a null list, while zero gives an empty list, so null and empty
        // stay distinct across the round trip.
        if (k < 0)
        {
            upsellList = null;
        } else
        {
            upsellList = new ArrayList(k);
            for (int l = 0; l < k; l++)
            {
                upsellList.add(InstrumentUpSellOffer$$Parcelable.read(parcel, identitycollection));
            }

        }
        offerdetails.upsellList = upsellList;
        i1 = parcel.readInt();
        if (i1 < 0)
        {
            offersList = null;
        } else
        {
            offersList = new ArrayList(i1);
            for (int j1 = 0; j1 < i1; j1++)
            {
                offersList.add(InstrumentOffer$$Parcelable.read(parcel, identitycollection));
            }

        }
        offerdetails.offersList = offersList;
        identitycollection.put(i, offerdetails);
        return offerdetails;
    }

    /**
     * If this object was already written with the same collection, only its key is written;
     * otherwise put assigns a new key, which goes out before the fields so read sees it first.
     */
    public static void write(OfferDetails offerdetails, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(offerdetails);
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(offerdetails));
            // Example: a null upsellList and two offers write key, -1, 2, then both offers, in
            // exactly the order read expects.
            if (offerdetails.upsellList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(offerdetails.upsellList.size());
                InstrumentUpSellOffer upSellOffer;
                // The element write sits in the loop's update clause, so it runs after each next()
                // has assigned upSellOffer, once per element.
                for (Iterator upsellIterator = offerdetails.upsellList.iterator(); upsellIterator.hasNext(); InstrumentUpSellOffer$$Parcelable.write(upSellOffer, parcel, i, identitycollection))
                {
                    upSellOffer = (InstrumentUpSellOffer)upsellIterator.next();
                }

            }
            if (offerdetails.offersList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(offerdetails.offersList.size());
                InstrumentOffer offer;
                for (Iterator offerIterator = offerdetails.offersList.iterator(); offerIterator.hasNext(); InstrumentOffer$$Parcelable.write(offer, parcel, i, identitycollection))
                {
                    offer = (InstrumentOffer)offerIterator.next();
                }

            }
        }
    }

    @Override
    public OfferDetails getParcel()
    {
        return offerDetails$$0;
    }
}
