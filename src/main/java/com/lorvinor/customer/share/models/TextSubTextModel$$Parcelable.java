/*
 * Copies a TextSubTextModel, which is two strings, into and out of a Parcel;
 * SharePassIntroBlock$$Parcelable also calls it for each benefit entry. Each encoding starts with
 * a key from the shared IdentityCollection, and a model already written with that collection is
 * sent as the key alone.
 */
package com.lorvinor.customer.share.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TextSubTextModel$$Parcelable
    implements Parcelable, ParcelWrapper<TextSubTextModel>
{

    private TextSubTextModel textSubTextModel;
    public static final Parcelable.Creator<TextSubTextModel$$Parcelable> CREATOR = new Parcelable.Creator<TextSubTextModel$$Parcelable>() {


        @Override
        public TextSubTextModel$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TextSubTextModel$$Parcelable(TextSubTextModel$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public TextSubTextModel$$Parcelable[] newArray(int i)
        {
            return new TextSubTextModel$$Parcelable[i];
        }

    }
;

    public TextSubTextModel$$Parcelable(TextSubTextModel model)
    {
        textSubTextModel = model;
    }

    public static TextSubTextModel read(Parcel parcel, IdentityCollection identityCollection)
    {
        int i = parcel.readInt();
        if(identityCollection.containsKey(i))
        {
            // For a known key, a reserved entry throws ParcelerRuntimeException, and a filled one
            // returns the model stored earlier in this parcel.
            if(identityCollection.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (TextSubTextModel)identityCollection.get(i);
        } else
        {
            int j = identityCollection.reserve();
            TextSubTextModel model = new TextSubTextModel();
            // Registered before its strings are read, then bound to the parcel key.
            identityCollection.put(j, model);
            // para comes first and title second, the order write uses.
            model.para = parcel.readString();
            model.title = parcel.readString();
            identityCollection.put(i, model);
            return model;
        }
    }

    public static void write(TextSubTextModel model, Parcel parcel, int i, IdentityCollection identityCollection)
    {
        // getKey gives -1 for a model not yet written in this collection.
        int j = identityCollection.getKey(model);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // The new key goes out before the strings so read can look it up first.
            parcel.writeInt(identityCollection.put(model));
            parcel.writeString(model.para);
            parcel.writeString(model.title);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public TextSubTextModel getParcel()
    {
        return textSubTextModel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(textSubTextModel, parcel, i, new IdentityCollection());
    }

}
