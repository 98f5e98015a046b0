/*
 * Gson parses it from the catalogue's JSON, where app_id and local_path carry the two underscored
 * keys, and Android passes it between components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same seven fields in the same order and with the same types.
 * localPath has no setter, so only parsing or a parcel fills it.
 */
package com.syrolin.playsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One song, video or station of a catalogue or playlist: its id, the app that serves it, name, image, length
 * in seconds and rank.
 */
public class ContentItem implements Parcelable {

    private String id;
    @SerializedName("app_id")
    private int appId;
    private String name;
    private String image;
    private int duration;
    private int rank;
    @SerializedName("local_path")
    private String localPath;

    public ContentItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, appId, name, image, duration, rank,
     * localPath; a field added to one method must go in the same place in the other, or every
     * later value is read into the wrong field.
     */
    protected ContentItem(Parcel in) {
        id = in.readString();
        appId = in.readInt();
        name = in.readString();
        image = in.readString();
        duration = in.readInt();
        rank = in.readInt();
        localPath = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild items, and arrays of them, from a
     * parcel.
     */
    public static final Creator<ContentItem> CREATOR = new Creator<ContentItem>() {
        @Override
        public ContentItem createFromParcel(Parcel in) {
            return new ContentItem(in);
        }

        @Override
        public ContentItem[] newArray(int size) {
            return new ContentItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(appId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(duration);
        dest.writeInt(rank);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /** Where the cab's media server keeps the file: the link the player opens. */
    public String getLocalPath() {
        return localPath;
    }
}
