package yoda.rearch.models;

import com.google.gson.t.c;

/**
 * Both strings may be null; the parcel wrapper copies each one as it is.
 */
public class CarDashCamKnowMoreData {
    @c("url")
    public String ctaUrl;
    @c("text")
    public String ctaText;
}
