/*
 * Gson target for the ordered payment groups under "grp_order", each with a type and a list of
 * strings under "ins".
 */
package com.lorvinor.upi.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentGroups {
    @SerializedName("grp_order")
    public ArrayList<PaymentGroup> groups;

    public static class PaymentGroup {
        public String type;

        @SerializedName("ins")
        public List<String> instrumentList;
    }
}
