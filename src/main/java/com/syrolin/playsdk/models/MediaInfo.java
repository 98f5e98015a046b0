package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * What an item is: its type (audio or video), whether it plays online or offline, its title, artist, album and
 * image.
 */
public class MediaInfo {

    @SerializedName("media_type")
    private String mediaType;
    @SerializedName("content_mode")
    private String contentMode;
    private String title;
    @SerializedName("artist_name")
    private String artistName;
    @SerializedName("album_name")
    private String albumName;
    @SerializedName("image_url")
    private String imageUrl;

    public String getMediaType() {
        return mediaType;
    }

    public String getContentMode() {
        return contentMode;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
