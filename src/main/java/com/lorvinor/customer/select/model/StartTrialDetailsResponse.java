/*
 * Holds start-trial details that Gson fills from snake_case JSON keys, for example "cta_text" into
 * buttonText and "tc_link" into tclink, and reports validity from status.
 */
package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

public class StartTrialDetailsResponse implements Validatable {

    @SerializedName("status")
    public String status;

    @SerializedName("text")
    public String text;

    @SerializedName("tc_link")
    public String tclink;

    @SerializedName("sub_text")
    public String subText;

    @SerializedName("header")
    public String header;

    @SerializedName("cta_text")
    public String buttonText;


    @Override
    public boolean isValid() {
        // Valid only for an exact, case-sensitive "SUCCESS"; a null status or any other value
        // gives false.
        return "SUCCESS".equals(status);
    }
}
