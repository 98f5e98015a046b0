/*
 * Holds a group's title, type and instrument names, which Gson reads from the key "ins".
 */
package com.lorvinor.customer.payments.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentGroup {
    @SerializedName("ins")
    public List<String> instrumentList;

    public String title;

    public String type;
}
