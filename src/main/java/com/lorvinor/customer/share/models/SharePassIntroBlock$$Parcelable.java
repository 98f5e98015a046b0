/*
 * Copies a SharePassIntroBlock into and out of a Parcel as a counted list of TextSubTextModel
 * benefits, then the header and description strings. Each benefit goes through
 * TextSubTextModel$$Parcelable with the same IdentityCollection. So a benefit object that appears
 * twice in the list is written in full once and as a bare key the second time, and read puts that
 * one instance in both slots.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SharePassIntroBlock$$Parcelable
    implements Parcelable, ParcelWrapper<SharePassIntroBlock>
{

    private SharePassIntroBlock sharePassIntroBlock;
    public static final Parcelable.Creator<SharePassIntroBlock$$Parcelable> CREATOR = new Parcelable.Creator<SharePassIntroBlock$$Parcelable>() {


        @Override
        public SharePassIntroBlock$$Parcelable createFromParcel(Parcel parcel)
        {
            return new SharePassIntroBlock$$Parcelable(SharePassIntroBlock$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SharePassIntroBlock$$Parcelable[] newArray(int i)
        {
            return new SharePassIntroBlock$$Parcelable[i];
        }

    }
;

    public SharePassIntroBlock$$Parcelable(SharePassIntroBlock block)
    {
        sharePassIntroBlock = block;
    }

    public static SharePassIntroBlock read(Parcel parcel, IdentityCollection identityCollection)
    {
        int i = parcel.readInt();
        if(identityCollection.containsKey(i))
        {
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (SharePassIntroBlock)identityCollection.get(i);
        } else
        {
            int j = identityCollection.reserve();
            SharePassIntroBlock block = new SharePassIntroBlock();
            identityCollection.put(j, block);
            // This is the benefit count, or -1 when the list was null. A count of 0 yields an
            // empty list, so null and empty stay distinct.
            int k = parcel.readInt();
            ArrayList<TextSubTextModel> list;
            if(k < 0)
            {
                list = null;
            } else
            {
                list = new ArrayList<TextSubTextModel>(k);
                // For example, a count of 2 reads two entries. If the second is the key already
                // filled by the first, the same TextSubTextModel object is added twice.
                for(int l = 0; l < k; l++)
                    list.add(TextSubTextModel$$Parcelable.read(parcel, identityCollection));

            }
            block.benefits = list;
            block.mHeader = parcel.readString();
            block.mDescription = parcel.readString();
            identityCollection.put(i, block);
            return block;
        }
    }

    public static void write(SharePassIntroBlock block, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // -1 means the block is new to this collection. A known block costs only its key.
        int j = identityCollection.getKey(block);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityCollection.put(block));
            if(block.benefits == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(block.benefits.size());
                // The loop body is empty. Each step writes one benefit, so the entries match the
                // size written just before.
                for(Iterator<TextSubTextModel> iterator = block.benefits.iterator(); iterator.hasNext(); TextSubTextModel$$Parcelable.write(iterator.next(), parcel, i, identityCollection));
            }
            parcel.writeString(block.mHeader);
            parcel.writeString(block.mDescription);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public SharePassIntroBlock getParcel()
    {
        return sharePassIntroBlock;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A new collection per call limits shared keys to this block and its benefits.
        write(sharePassIntroBlock, parcel, i, new IdentityCollection());
    }

}
