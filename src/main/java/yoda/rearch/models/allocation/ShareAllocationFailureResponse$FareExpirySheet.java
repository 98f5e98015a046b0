package yoda.rearch.models.allocation;

import com.google.gson.t.c;

/**
 * All four strings may be null; the parcel wrapper keeps each one as it is.
 */
public class ShareAllocationFailureResponse$FareExpirySheet {
    public String text;

    public String subtext;

    @c("fare_subtext")
    public String fareSubText;

    @c("cta_text")
    public String ctaText;

}
