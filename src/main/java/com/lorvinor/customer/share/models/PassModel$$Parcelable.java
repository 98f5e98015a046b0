/*
 * Copies a PassModel into and out of an Android Parcel. CREATOR and writeToParcel each start a
 * fresh IdentityCollection and pass it to the static read and write methods, which do the field
 * work. write emits each object's key before its fields, and read uses that key to return an
 * instance already built from the same parcel. Both methods share one fixed field order, so
 * changing one without the other shifts every later value.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PassModel$$Parcelable
    implements Parcelable, ParcelWrapper<PassModel>
{

    private PassModel passModel;
    public static final Parcelable.Creator<PassModel$$Parcelable> CREATOR = new Parcelable.Creator<PassModel$$Parcelable>() {


        @Override
        public PassModel$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PassModel$$Parcelable(PassModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PassModel$$Parcelable[] newArray(int i)
        {
            return new PassModel$$Parcelable[i];
        }

    }
;

    public PassModel$$Parcelable(PassModel model)
    {
        passModel = model;
    }

    public static PassModel read(Parcel parcel, IdentityCollection identityCollection)
    {
        // Every encoded pass starts with its key. write either assigns a new key or reuses the key
        // of a pass it already wrote with the same collection.
        int i = parcel.readInt();
        if(identityCollection.containsKey(i))
        {
            // A key that is known but still reserved throws. A filled key returns the stored pass
            // instead of building a copy.
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (PassModel)identityCollection.get(i);
        } else
        {
            // Registers the empty instance before any field is read, and binds it to the parcel
            // key only once all fields are set.
            int j = identityCollection.reserve();
            PassModel model = new PassModel();
            identityCollection.put(j, model);
            model.ridesLeftDetails = parcel.readString();
            model.amount = parcel.readString();
            model.validTill = parcel.readString();
            model.ridesLeft = parcel.readString();
            boolean flag;
            // Booleans travel as ints, and only 1 reads as true, which matches the 1 or 0 that
            // write emits.
            if(parcel.readInt() == 1)
                flag = true;
            else
                flag = false;
            model.canToggleAutoRenew = flag;
            model.discountAmount = parcel.readString();
            model.validity = parcel.readString();
            if(parcel.readInt() == 1)
                flag = true;
            else
                flag = false;
            model.autoRenewEnabled = flag;
            if(parcel.readInt() == 1)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            model.enabled = flag;
            model.status = parcel.readString();
            model.city = parcel.readString();
            // This is the count of tncList entries, or -1 for null. For example, ["a", "b"]
            // arrives as 2 followed by two strings; 0 yields an empty list, and -1 restores null.
            int size = parcel.readInt();
            ArrayList<String> list;
            if(size < 0)
            {
                list = null;
            } else
            {
                list = new ArrayList<String>(size);
                for(int k = 0; k < size; k++)
                    list.add(parcel.readString());

            }
            model.tncList = list;
            model.header = parcel.readString();
            model.id = parcel.readString();
            model.subHeader = parcel.readString();
            identityCollection.put(i, model);
            return model;
        }
    }

    public static void write(PassModel model, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // -1 means the pass is new to this collection. Any other key is written alone and the
        // fields are skipped.
        int j = identityCollection.getKey(model);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityCollection.put(model));
            parcel.writeString(model.ridesLeftDetails);
            parcel.writeString(model.amount);
            parcel.writeString(model.validTill);
            parcel.writeString(model.ridesLeft);
            int k;
            Iterator<String> iterator;
            if(model.canToggleAutoRenew)
                k = 1;
            else
                k = 0;
            parcel.writeInt(k);
            parcel.writeString(model.discountAmount);
            parcel.writeString(model.validity);
            int autoRenewValue;
            if(model.autoRenewEnabled)
                autoRenewValue = 1;
            else
                autoRenewValue = 0;
            parcel.writeInt(autoRenewValue);
            int enabledValue;
            if(model.enabled)
                enabledValue = 1;
            else
                enabledValue = 0;
            parcel.writeInt(enabledValue);
            parcel.writeString(model.status);
            parcel.writeString(model.city);
            // The -1 marker lets read tell a null list from an empty one, which is written as size
            // 0.
            if(model.tncList == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(model.tncList.size());
                // The loop body is empty. Each step writes the next entry, so the number of
                // strings matches the size written just above.
                for(iterator = model.tncList.iterator(); iterator.hasNext(); parcel.writeString(iterator.next()));
            }
            parcel.writeString(model.header);
            parcel.writeString(model.id);
            parcel.writeString(model.subHeader);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public PassModel getParcel()
    {
        return passModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A new collection per call limits shared keys to this one pass.
        write(passModel, parcel, i, new IdentityCollection());
    }

}
