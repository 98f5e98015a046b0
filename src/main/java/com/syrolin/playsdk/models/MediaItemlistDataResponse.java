/*
 * Carries a catalog or playlist response as six strings, a list of ContentItem objects and a list
 * of Providers, and flattens it to and from an Android Parcel so it can be passed between
 * components. CREATOR rebuilds an instance through the protected Parcel constructor, which must
 * read the fields in the same order writeToParcel writes them.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaItemlistDataResponse implements Parcelable
{

    private String command;
    private String catalog_type;
    private String catalog_id;
    private String device_id;
    private String contentString;
    private String playlist_name;
    private ArrayList<ContentItem> content;
    private ArrayList<Providers> providers;


    /**
     * Leaves every field null, so each getter returns null until the fields are filled in some
     * other way.
     */
    public MediaItemlistDataResponse()
    {

    }

    public String getCatalogId()
    {
        return catalog_id;
    }



    /**
     * Returns the stored list itself, so changes made by the caller show up in this object and in
     * any later parcel write.
     */
    public ArrayList<ContentItem> getContent()
    {
        return content;
    }



    public String getPlaylistName()
    {
        return playlist_name;
    }

    public ArrayList<Providers> getProviders()
    {
        return providers;
    }

    public static final Creator<MediaItemlistDataResponse> CREATOR = new Creator<MediaItemlistDataResponse>()
    {
        @Override
        public MediaItemlistDataResponse createFromParcel(Parcel in)
        {
            return new MediaItemlistDataResponse(in);
        }

        @Override
        public MediaItemlistDataResponse[] newArray(int size)
        {
            return new MediaItemlistDataResponse[size];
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
        dest.writeString(command);
        dest.writeString(catalog_type);
        dest.writeString(catalog_id);
        dest.writeString(device_id);
        dest.writeString(contentString);
        dest.writeString(playlist_name);
        // writeList records each element's class, which is why the reader needs ContentItem's
        // class loader; writeTypedList below records no class names and relies on
        // Providers.CREATOR instead.
        dest.writeList(content);
        dest.writeTypedList(providers);
    }

    /**
     * Reads must follow writeToParcel exactly: six strings, then the untyped content list, then
     * the typed provider list.
     */
    protected MediaItemlistDataResponse(Parcel in)
    {
        command = in.readString();
        catalog_type = in.readString();
        catalog_id = in.readString();
        device_id = in.readString();
        contentString = in.readString();
        playlist_name = in.readString();
        content = in.readArrayList(ContentItem.class.getClassLoader());
        providers = in.createTypedArrayList(Providers.CREATOR);
    }
}
