package com.lorvinor.customer.model.olapass;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for a category of passes.
 *
 * @see #headerText represents the header of its category
 * @see #items represents list of passes in its category
 */
public class PassesData {
    @SerializedName("header")
    public String headerText;

    /**
     * Gson leaves this null when "items" is absent. The parcel form keeps null distinct from an
     * empty list.
     */
    @SerializedName("items")
    public ArrayList<PassItems> items;

    @SerializedName("flow_type")
    public String flowType;


}
