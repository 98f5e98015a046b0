/*
 * Groups the six required string fields used to request recharge plans for a device.
 */
package com.lorvinor.olamoneyrest.models.request

data class RechargePlansRequest(
    val deviceNumber: String,
    val operator: String,
    val circle: String,
    val category: String,
    val deviceType: String,
    val typeOfPlan: String
)
