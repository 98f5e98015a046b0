package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A song row of the music list: a playlist of songs with its id, name, image and song count.
 */
public class Song2 {

    private String id;
    private String name;
    private String image;
    @SerializedName("song_count")
    private int songCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getSongCount() {
        return songCount;
    }
}
