/*
 * Gson model for nearby fixed routes, each parsed into a FixedRoutesNearByInfo.
 */
package com.lorvinor.customer.model;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.annotations.Validatable;

import java.util.ArrayList;

public class FixedRoutesNearBy implements Validatable {
    @SerializedName("request_type")
    public String requestType;

    @SerializedName("routes")
    public ArrayList<FixedRoutesNearByInfo> mRoutesArray;

    /**
     * False for a null or empty list, so a reply with zero routes is treated as invalid.
     */
    @Override
    public boolean isValid() {
        return mRoutesArray != null && mRoutesArray.size() > 0;
    }
}
