/*
 * Describes a VPA instrument for a pre-auth request: its id under "entity_instrument_id", a type
 * defaulting to "vpa", and the VPA and bank code under snake_case keys.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

public class Instrument {
    @SerializedName("entity_instrument_id") public long instrumentId;
    /**
     * The field name itself is the JSON key, so it must not be renamed.
     */
    public String instrument_type = "vpa";
    public Attributes attributes;

    static public class Attributes {
        @SerializedName("vpa") public String customerVpa;
        @SerializedName("bank_code") public String bankCode;
    }
}
