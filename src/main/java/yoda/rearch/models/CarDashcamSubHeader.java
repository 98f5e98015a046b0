package yoda.rearch.models;

import com.google.gson.t.c;

/**
 * The single string may be null; the parcel wrapper copies it unchanged.
 */
public class CarDashcamSubHeader {
    @c("text")
    public String text;
}
