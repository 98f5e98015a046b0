package com.syrolin.playsdk.models;

/**
 * A playlist, music category or radio station of the catalogue: id, name, thumbnail, language and, for a
 * station, its frequency.
 */
public class Playlist {

    private String id;
    private String name;
    private String thumbnail;
    private String language;
    private String frequency;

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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /** The image shown for it: its thumbnail. */
    public String getImageUrl() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
