/*
 * Parcelable holder of eight display strings for one screen: header, description, Wi-Fi name and
 * password, bottom text, type, title and image URL. The sole constructor takes a Parcel, so
 * instances are rebuilt through CREATOR.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Screens implements Parcelable
{

    private String header;

    private String description;

    private String wifi_name;

    private String wifi_password;

    private String bottom_text;

    private String type;

    private String title;

    private String image_url;



    /**
     * Reads the eight strings in the exact order writeToParcel writes them; a missing or swapped
     * read would shift every later field, for example putting the title into image_url.
     */
    protected Screens(Parcel in)
    {
        this.header = in.readString();
        this.description = in.readString();
        this.wifi_name = in.readString();
        this.wifi_password = in.readString();
        this.bottom_text = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.image_url = in.readString();

    }

    public static final Creator<Screens> CREATOR = new Creator<Screens>()
    {
        @Override
        public Screens createFromParcel(Parcel in)
        {
            return new Screens(in);
        }

        @Override
        public Screens[] newArray(int size)
        {
            return new Screens[size];
        }
    };

    public String getBottomText()
    {
        return bottom_text;
    }

    public String getDescription()
    {
        return description;
    }

    public String getHeader()
    {
        return header;
    }

    public String getImageUrl()
    {
        return image_url;
    }

    public String getType()
    {
        return type;
    }

    public String getWifiName()
    {
        return wifi_name;
    }

    public String getWifiPassword()
    {
        return wifi_password;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Any field added here must be read at the same position in the Parcel constructor, or
        // every value after it lands in the wrong field.
        dest.writeString(this.header);
        dest.writeString(this.description);
        dest.writeString(this.wifi_name);
        dest.writeString(this.wifi_password);
        dest.writeString(this.bottom_text);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.image_url);

    }
}
