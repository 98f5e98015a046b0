/*
 * Wraps the recharge plan details that the JSON sends under the RechargeDetails key.
 */
package com.lorvinor.olamoneyrest.models.responses;

import com.google.gson.annotations.SerializedName;
import com.lorvinor.olamoneyrest.models.RechargeDetails;

public class OperatorPlanResponse {
    @SerializedName("RechargeDetails")
    public RechargeDetails rechargeDetails;

}
