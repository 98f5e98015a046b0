/*
 * Gson model of an operator id and a circle id, read from keys operatorID and circleID.
 */
package com.lorvinor.olamoneyrest.models;

import com.google.gson.annotations.SerializedName;

public class OperatorCircleDetails {

    @SerializedName("operatorID")
    private String operatorId;

    @SerializedName("circleID")
    public String circleId;

    public String getOperatorId() {
        return operatorId;
    }
}
