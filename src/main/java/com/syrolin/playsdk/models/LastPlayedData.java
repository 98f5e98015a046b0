package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * What the rider played last: the item, its place in its playlist, its length and where it stopped (in ms).
 */
public class LastPlayedData {

    @SerializedName("media_info")
    private MediaInfo mediaInfo;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("item_index")
    private int itemIndex;
    @SerializedName("playlist_id")
    private String playlistId;
    @SerializedName("content_id")
    private String contentId;
    private int duration;
    private int position;

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public String getItemId() {
        return itemId;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }
}
