/*
 * Gson target for a response listing the payment sections and a map of instruments keyed by
 * string. Each instrument exposes only its VPA and whether that VPA belongs to a third party.
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class InstrumentDetails {
    @SerializedName("payment_section")
    public PaymentGroups paymentGroups;
    @SerializedName("instr")
    public Map<String, InstrumentDetail> instrumentList;

    public static class InstrumentDetail {
        @SerializedName("attrib")
        public InstrumentAttributes attributes;
    }

    public static class InstrumentAttributes {
        @SerializedName("vpa")
        public String vpa;

        @SerializedName("third_party_vpa")
        public boolean thirdPartyVpa;
    }

}
