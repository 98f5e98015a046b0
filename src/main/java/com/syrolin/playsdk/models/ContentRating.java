package com.syrolin.playsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A rider's rating of a song or playlist: the content's type and id, and 1 for liked, 0 for not.
 */
public class ContentRating {

    @SerializedName("content_type")
    private String contentType;
    @SerializedName("content_id")
    private String contentId;
    private String rating;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
