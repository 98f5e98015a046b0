package com.syrolin.playsdk.models;

/**
 * A song stored on the device: its file path, title and formatted duration.
 */
public class Song {

    private String path;
    private String title;
    private String duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
