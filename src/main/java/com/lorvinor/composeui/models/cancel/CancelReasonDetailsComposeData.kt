/*
 * Holds one cancel reason's details: open-text flags, texts, action items and reasons data, all
 * null by default.
 */
package com.lorvinor.composeui.models.cancel

data class CancelReasonDetailsComposeData(
    val openTextEnabled : Boolean? = null,
    val openTextMandatory : Boolean? = null,
    val reason : String? = null,
    val headerText : String? = null,
    val boxText: String? = null,
    val actionItems : List<ActionItemComposeData>? = null,
    val cancelReasonsData: CancelReasonsData? = null
)
