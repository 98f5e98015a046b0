/*
 * Copies a ReferralStripModal into and out of a Parcel as three strings followed by the nested
 * offers response. The offers response is handed to OffersResponse$$Parcelable along with the same
 * identity collection. read mirrors the order of write, and a modal already seen in the same
 * parcel is written only as its key.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.customer.model.OffersResponse$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ReferralStripModal$$Parcelable
    implements Parcelable, ParcelWrapper<ReferralStripModal>
{

    private ReferralStripModal referralStripModal;
    public static final Parcelable.Creator<ReferralStripModal$$Parcelable> CREATOR = new Parcelable.Creator<ReferralStripModal$$Parcelable>() {


        @Override
        public ReferralStripModal$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ReferralStripModal$$Parcelable(ReferralStripModal$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ReferralStripModal$$Parcelable[] newArray(int i)
        {
            return new ReferralStripModal$$Parcelable[i];
        }

    }
;

    public ReferralStripModal$$Parcelable(ReferralStripModal modal)
    {
        referralStripModal = modal;
    }

    public static ReferralStripModal read(Parcel parcel, IdentityCollection identityCollection)
    {
        int i = parcel.readInt();
        // For a known key, a still reserved entry throws ParcelerRuntimeException, and any other
        // entry returns the instance already built for this parcel.
        if(identityCollection.containsKey(i))
        {
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (ReferralStripModal)identityCollection.get(i);
        } else
        {
            int j = identityCollection.reserve();
            ReferralStripModal modal = new ReferralStripModal();
            // The instance is registered before the nested offers response is read, and tied to
            // the parcel key only after all four fields are set.
            identityCollection.put(j, modal);
            modal.mCtaText = parcel.readString();
            modal.mHeader = parcel.readString();
            modal.mSubHeader = parcel.readString();
            // Passing the shared collection on lets keys found inside the nested read point at
            // objects from the same parcel.
            modal.mOffersResponse = OffersResponse$$Parcelable.read(parcel, identityCollection);
            identityCollection.put(i, modal);
            return modal;
        }
    }

    public static void write(ReferralStripModal modal, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // -1 means this modal has not yet been written with this collection. Any other key is
        // written alone and the fields are skipped.
        int j = identityCollection.getKey(modal);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityCollection.put(modal));
            parcel.writeString(modal.mCtaText);
            parcel.writeString(modal.mHeader);
            parcel.writeString(modal.mSubHeader);
            // This is written last, so read must take it after the three strings.
            OffersResponse$$Parcelable.write(modal.mOffersResponse, parcel, i, identityCollection);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public ReferralStripModal getParcel()
    {
        return referralStripModal;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(referralStripModal, parcel, i, new IdentityCollection());
    }

}
