package yoda.rearch.models;

import com.google.gson.t.c;

/**
 * All three strings may be null; the parcel wrapper keeps each one as it is.
 */
public class CarDashcamItems {
    @c("icon")
    public String icon;
    @c("text")
    public String text;
    @c("tag")
    public String tag;
}
