package com.syrolin.playsdk.models;

/**
 * An FM station of the cab's radio: its id, name and frequency.
 */
public class RadioStation {

    private String id;
    private String name;
    private String frequency;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFrequency() {
        return frequency;
    }
}
