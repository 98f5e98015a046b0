/*
 * Parcelable record of a provider's ID, name and image strings plus a list of service ID strings,
 * written and read back in that same order.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Providers implements Parcelable
{

    private String id;
    private String name;
    private String image;
    private ArrayList<String> service_ids;


    protected Providers(Parcel in)
    {
        // Changing the order here requires the same change in writeToParcel, because Parcel reads
        // are positional and carry no field names.
        id = in.readString();
        name = in.readString();
        image = in.readString();
        service_ids = in.createStringArrayList();
    }

    public static final Creator<Providers> CREATOR = new Creator<Providers>()
    {
        @Override
        public Providers createFromParcel(Parcel in)
        {
            return new Providers(in);
        }

        @Override
        public Providers[] newArray(int size)
        {
            return new Providers[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeStringList(service_ids);
    }
}
