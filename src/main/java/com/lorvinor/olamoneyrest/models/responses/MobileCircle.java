/*
 * Describes a mobile circle with its id and name, a second name read from the circleOpCircleName
 * key, and a map of active operators.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class MobileCircle {
    public String circleId;
    @SerializedName("circleOpCircleName")
    public String circleNetworkName;
    public String circleName;
    @SerializedName("activeOperators") public Map<String,String> activeOperators;
}
