package com.lorvinor.customer.share.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What every share pass carries, active or past: its id, city, titles and terms.
 */
public class BasePassDetails {

    @SerializedName("id")
    public String id;

    @SerializedName("city")
    public String city;

    @SerializedName("header")
    public String header;

    @SerializedName("sub_header")
    public String subHeader;

    @SerializedName("tnc_list")
    public ArrayList<String> tncList;
}
