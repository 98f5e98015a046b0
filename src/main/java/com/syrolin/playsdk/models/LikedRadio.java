package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A rider's rating of a radio station or playlist: its id, and 1 for liked.
 */
public class LikedRadio {

    @SerializedName("radio_id")
    private String radioId;
    private String rating;

    public LikedRadio(String radioId, String rating) {
        this.radioId = radioId;
        this.rating = rating;
    }

    public String getRadioId() {
        return radioId;
    }

    public String getRating() {
        return rating;
    }
}
