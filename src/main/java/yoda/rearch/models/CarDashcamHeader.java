package yoda.rearch.models;

import com.google.gson.t.c;

/**
 * Both strings may be null; the parcel wrapper copies imageUrl and text unchanged.
 */
public class CarDashcamHeader {
    @c("icon")
    public String imageUrl;
    @c("text")
    public String text;
}
