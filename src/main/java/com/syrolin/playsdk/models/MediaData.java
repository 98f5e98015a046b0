/*
 * Carries one playable item to the video screen as a Parcelable. BaseActivity builds it from a
 * ContentItem or from the cab's SongItem, passing the link and image through StringUtils.formatUrl
 * first. The Parcel constructor and writeToParcel must read and write the five strings in the same
 * order.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song or video the player plays: its id, name, album, link and image; handed to the video screen.
 */
public class MediaData implements Parcelable {

    private String id;
    private String name;
    private String albumName;
    private String contentUrl;
    private String thumbnailUrl;

    public MediaData() {
    }

    /**
     * Same order as writeToParcel: id, name, albumName, contentUrl, thumbnailUrl; all are strings,
     * so a swap would not fail but would put values in the wrong fields.
     */
    protected MediaData(Parcel in) {
        id = in.readString();
        name = in.readString();
        albumName = in.readString();
        contentUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the item or an array of them.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(albumName);
        dest.writeString(contentUrl);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Neither builder in BaseActivity sets it, so items built there hold null here.
     */
    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
