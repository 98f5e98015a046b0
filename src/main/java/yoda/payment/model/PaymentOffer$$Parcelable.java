/*
 * Copies a PaymentOffer into and out of an Android Parcel, with the eight fields travelling in one
 * fixed order: cta, subTitle, categories, iconUrl, title, brand, url, bgUrl. writeToParcel and
 * CREATOR.createFromParcel each start a fresh IdentityCollection. PaymentResponse$$Parcelable
 * instead calls the static read and write directly with its own collection, so keys stay unique
 * across the enclosing parcel.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class PaymentOffer$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<PaymentOffer>
{

    private PaymentOffer paymentOffer$$0;
    public static final android.os.Parcelable.Creator<PaymentOffer$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PaymentOffer$$Parcelable>() {


        @Override
        public PaymentOffer$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PaymentOffer$$Parcelable(PaymentOffer$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentOffer$$Parcelable[] newArray(int i)
        {
            return new PaymentOffer$$Parcelable[i];
        }

    }
;

    public PaymentOffer$$Parcelable(PaymentOffer paymentOffer)
    {
        paymentOffer$$0 = paymentOffer;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(paymentOffer$$0, parcel, i, new IdentityCollection());
    }

    /**
     * After the key check, fields are read in the same order write uses. A change to either side
     * must be mirrored on the other, or every later field is misread.
     */
    public static PaymentOffer read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        // A key that is already filled returns the shared instance read earlier; a key that is
        // only reserved means a loop, and the read aborts.
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (PaymentOffer)identitycollection.get(i);
            }
        }
        int j = identitycollection.reserve();
        PaymentOffer paymentoffer = new PaymentOffer();
        identitycollection.put(j, paymentoffer);
        // Parcel strings carry null, so string fields that are absent come back as null.
        paymentoffer.cta = parcel.readString();
        paymentoffer.subTitle = parcel.readString();
        // Categories arrive as a count followed by that many strings; -1 restores null and 0
        // restores an empty list.
        int k = parcel.readInt();
        ArrayList categories;
        int l;
        if (k < 0)
        {
            categories = null;
        } else
        {
            categories = new ArrayList(k);
            for (l = 0; l < k; l++)
            {
                categories.add(parcel.readString());
            }

        }
        paymentoffer.categories = categories;
        paymentoffer.iconUrl = parcel.readString();
        paymentoffer.title = parcel.readString();
        paymentoffer.brand = parcel.readString();
        paymentoffer.url = parcel.readString();
        paymentoffer.bgUrl = parcel.readString();
        identitycollection.put(i, paymentoffer);
        return paymentoffer;
    }

    /**
     * Writes only the key for an offer already in the collection; otherwise it writes a new key
     * and then the fields.
     */
    public static void write(PaymentOffer paymentoffer, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(paymentoffer);
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(paymentoffer));
            parcel.writeString(paymentoffer.cta);
            parcel.writeString(paymentoffer.subTitle);
            // Example: categories ["a","b"] write 2, "a", "b" between subTitle and iconUrl.
            if (paymentoffer.categories == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(paymentoffer.categories.size());
                String s;
                // Each string is written in the update clause, right after next() assigns it.
                for (Iterator iterator = paymentoffer.categories.iterator(); iterator.hasNext(); parcel.writeString(s))
                {
                    s = (String)iterator.next();
                }

            }
            parcel.writeString(paymentoffer.iconUrl);
            parcel.writeString(paymentoffer.title);
            parcel.writeString(paymentoffer.brand);
            parcel.writeString(paymentoffer.url);
            parcel.writeString(paymentoffer.bgUrl);
        }
    }

    @Override
    public PaymentOffer getParcel()
    {
        return paymentOffer$$0;
    }
}
