/*
 * Gson model that maps the RechargeCategoryList object to plan lists keyed by category, keeping
 * the response's key order.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;

public class RechargeDetails {

    @SerializedName("RechargeCategoryList")
    public LinkedHashMap<String, List<Plan>> mRechargeCategoryMap;
}
