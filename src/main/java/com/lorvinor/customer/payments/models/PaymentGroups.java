/*
 * Holds the payment groups that Gson reads from the "grp_order" key, in list order.
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentGroups {
    @SerializedName("grp_order")
    public ArrayList<PaymentGroup> groups;
}
