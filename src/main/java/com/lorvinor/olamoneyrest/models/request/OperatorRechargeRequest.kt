/*
 * Holds device number, category and plan type for an operator recharge request.
 */
package com.lorvinor.olamoneyrest.models.request

data class OperatorRechargeRequest(
    val deviceNumber: String,
    val category: String,
    val typeOfPlan: String
)
