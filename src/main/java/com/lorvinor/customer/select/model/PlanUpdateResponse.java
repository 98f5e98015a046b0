package com.lorvinor.customer.select.model;

import com.google.gson.annotations.SerializedName;

import com.lorvinor.annotations.Validatable;

/**
 * The answer to changing the Select plan: its status.
 */
public class PlanUpdateResponse implements Validatable {

    @SerializedName("status")
    public String status;

    @Override
    public boolean isValid() {
        return "SUCCESS".equals(status);
    }
}
