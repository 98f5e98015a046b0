/*
 * Writes a PaymentResponse into an Android Parcel and rebuilds it, with write and read visiting
 * the fields in one matching order. Offers and instruments go through the nested PaymentOffer and
 * Instrument helpers, using the shared IdentityCollection. The segmentation, disclaimer and
 * payment-type collections go through Java serialization. Customer attributes, offer strip and
 * disclaimer flag go through their own Parcelable implementations, and booleans go as 1 or 0.
 * writeToParcel and CREATOR.createFromParcel each open one new IdentityCollection for the whole
 * tree.
 */
package yoda.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.payment.CustomerAttributes;
import com.lorvinor.customer.payments.models.EnableDisclaimerText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class PaymentResponse$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<PaymentResponse>
{

    private PaymentResponse paymentResponse$$0;
    public static final android.os.Parcelable.Creator<PaymentResponse$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PaymentResponse$$Parcelable>() {


        @Override
        public PaymentResponse$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PaymentResponse$$Parcelable(PaymentResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PaymentResponse$$Parcelable[] newArray(int i)
        {
            return new PaymentResponse$$Parcelable[i];
        }

    }
;

    public PaymentResponse$$Parcelable(PaymentResponse paymentResponse)
    {
        paymentResponse$$0 = paymentResponse;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(paymentResponse$$0, parcel, i, new IdentityCollection());
    }

    /**
     * After the key, fields come in this order: offers, segmentationList, paymentSubtext,
     * disclaimerTexts, instruments, customerAttributes, paymentsTypes, trusted, offerStrip,
     * singleWalletInstruments, enableDisclaimerText, segmentationHalfPaymentSheet.
     */
    public static PaymentResponse read(Parcel parcel, IdentityCollection identitycollection)
    {
        int i = parcel.readInt();
        // A key that is already filled returns the instance read before; a key that is still
        // reserved throws rather than return a half-built object.
        if (identitycollection.containsKey(i))
        {
            if (identitycollection.isReserved(i))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (PaymentResponse)identitycollection.get(i);
            }
        }
        int j = identitycollection.reserve();
        PaymentResponse paymentresponse = new PaymentResponse();
        identitycollection.put(j, paymentresponse);
        int k = parcel.readInt();
        ArrayList offers;
        int k2;
        HashMap instruments;
        ArrayList singleWalletInstruments;
        int i4;
        // A count of -1 restores null. Each element is read by PaymentOffer$$Parcelable with this
        // same collection.
        if (k < 0)
        {
            offers = null;
        } else
        {
            offers = new ArrayList(k);
            for (int l = 0; l < k; l++)
            {
                offers.add(PaymentOffer$$Parcelable.read(parcel, identitycollection));
            }

        }
        paymentresponse.offers = offers;
        // readSerializable returns whatever writeSerializable stored, null included. The casts
        // hold because the fields are declared as ArrayList and HashMap, and their contents must
        // be Serializable for the write to work.
        paymentresponse.segmentationList = (ArrayList)parcel.readSerializable();
        paymentresponse.paymentSubtext = parcel.readString();
        paymentresponse.disclaimerTexts = (HashMap)parcel.readSerializable();
        k2 = parcel.readInt();
        if (k2 < 0)
        {
            instruments = null;
        } else
        {
            // MapsUtil sizes the HashMap for k2 entries up front. Each entry arrives as a key
            // string followed by its Instrument.
            instruments = new HashMap(org.parceler.MapsUtil.initialHashMapCapacity(k2));
            for (int i1 = 0; i1 < k2; i1++)
            {
                String s = parcel.readString();
                Instrument instrument = Instrument$$Parcelable.read(parcel, identitycollection);
                instruments.put(s, instrument);
            }

        }
        paymentresponse.instruments = instruments;
        // This class's class loader is used to find the class of the stored Parcelable; a null
        // written by writeParcelable reads back as null.
        paymentresponse.customerAttributes = (CustomerAttributes)parcel.readParcelable(PaymentResponse$$Parcelable.class.getClassLoader());
        paymentresponse.paymentsTypes = (ArrayList)parcel.readSerializable();
        boolean flag;
        int j3;
        // Only 1 reads as true; any other int, such as 0 or 2, reads as false.
        if (parcel.readInt() == 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        paymentresponse.trusted = flag;
        paymentresponse.offerStrip = (OfferStrip)parcel.readParcelable(PaymentResponse$$Parcelable.class.getClassLoader());
        j3 = parcel.readInt();
        if (j3 < 0)
        {
            singleWalletInstruments = null;
        } else
        {
            singleWalletInstruments = new ArrayList(j3);
            for (i4 = 0; i4 < j3; i4++)
            {
                singleWalletInstruments.add(parcel.readString());
            }

        }
        paymentresponse.singleWalletInstruments = singleWalletInstruments;
        paymentresponse.enableDisclaimerText = (EnableDisclaimerText)parcel.readParcelable(PaymentResponse$$Parcelable.class.getClassLoader());
        // flag is reused here for the second boolean, which is the last value in the parcel.
        if (parcel.readInt() == 1)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        paymentresponse.segmentationHalfPaymentSheet = flag;
        // The object is stored under the parcel's key once all fields are set, so a later
        // occurrence of that key returns this object.
        identitycollection.put(i, paymentresponse);
        return paymentresponse;
    }

    /**
     * Writes only the key for a response already in the collection; otherwise it assigns a new key
     * and writes every field in the order read uses.
     */
    public static void write(PaymentResponse paymentresponse, Parcel parcel, int i, IdentityCollection identitycollection)
    {
        int j = identitycollection.getKey(paymentresponse);
        if (j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identitycollection.put(paymentresponse));
            if (paymentresponse.offers == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(paymentresponse.offers.size());
                PaymentOffer paymentoffer;
                for (Iterator offerIterator = paymentresponse.offers.iterator(); offerIterator.hasNext(); PaymentOffer$$Parcelable.write(paymentoffer, parcel, i, identitycollection))
                {
                    paymentoffer = (PaymentOffer)offerIterator.next();
                }

            }
            parcel.writeSerializable(paymentresponse.segmentationList);
            parcel.writeString(paymentresponse.paymentSubtext);
            parcel.writeSerializable(paymentresponse.disclaimerTexts);
            if (paymentresponse.instruments == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(paymentresponse.instruments.size());
                Map.Entry entry;
                // Each entry's key is written in the loop body and its Instrument in the update
                // clause, which gives key, value, key, value. Example: a map with 2 entries writes
                // 2 followed by two such pairs.
                for (Iterator entryIterator = paymentresponse.instruments.entrySet().iterator(); entryIterator.hasNext(); Instrument$$Parcelable.write((Instrument)entry.getValue(), parcel, i, identitycollection))
                {
                    entry = (Map.Entry)entryIterator.next();
                    parcel.writeString((String)entry.getKey());
                }

            }
            parcel.writeParcelable(paymentresponse.customerAttributes, i);
            parcel.writeSerializable(paymentresponse.paymentsTypes);
            int k1;
            // true writes 1 and false writes 0, matching read's == 1 test; k1 is reused for the
            // last flag.
            if (paymentresponse.trusted)
            {
                k1 = 1;
            } else
            {
                k1 = 0;
            }
            parcel.writeInt(k1);
            parcel.writeParcelable(paymentresponse.offerStrip, i);
            if (paymentresponse.singleWalletInstruments == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(paymentresponse.singleWalletInstruments.size());
                String s;
                for (Iterator walletIterator = paymentresponse.singleWalletInstruments.iterator(); walletIterator.hasNext(); parcel.writeString(s))
                {
                    s = (String)walletIterator.next();
                }

            }
            parcel.writeParcelable(paymentresponse.enableDisclaimerText, i);
            if (paymentresponse.segmentationHalfPaymentSheet)
            {
                k1 = 1;
            } else
            {
                k1 = 0;
            }
            parcel.writeInt(k1);
        }
    }

    @Override
    public PaymentResponse getParcel()
    {
        return paymentResponse$$0;
    }
}
