/*
 * Wraps the operator details that the JSON sends under the RechargeDetails key.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.OperatorDetails;

public class OperatorDetailResponse {

    @SerializedName("RechargeDetails")
    public OperatorDetails operatorDetails;

}
