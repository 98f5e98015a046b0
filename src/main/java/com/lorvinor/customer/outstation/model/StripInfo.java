package com.lorvinor.customer.outstation.model;

import com.google.gson.t.c;

/**
 * Holds one text line; the parcel form is the identity int, then this text.
 */
public class StripInfo {
    @c("text")
    public String text;
}
