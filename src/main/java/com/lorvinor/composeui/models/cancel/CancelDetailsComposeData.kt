/*
 * Groups what one cancellation details view needs: nullable texts, image URLs, reason entries and
 * action lists, a screen flag and two integer fallback values.
 */
package com.lorvinor.composeui.models.cancel

data class CancelDetailsComposeData(
    val reasonKey: String?,
    val reasonsMap: LinkedHashMap<String, CancelReasonDetailsComposeData>?,
    val reasonCta: List<ActionItemComposeData>?,
    val title: String?,
    val header: String?,
    val subHeader: String?,
    val staticText: String?,
    val carCategoryImgUrl: String?,
    val driverImgUrl: String?,
    val isAllocationScreen: Boolean,
    val actionItems : List<ActionItemComposeData>?,
    val driverFallback: Int,
    val carCategoryFallback: Int
)
