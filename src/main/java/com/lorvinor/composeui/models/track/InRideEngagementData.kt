package com.lorvinor.composeui.models.track

/**
 * Only the Booleans are non-null. The store substitutes false for them when given null.
 * isRetryVisible shows the retry icon next to the header.
 */
data class InRideEngagementData(
    val imgUrl: String?,
    val header: String?,
    val prompts: List<ExpandedStatePrompt>?,
    val cta: ExpandedStateCta?,
    val newScreensAvailable: Boolean,
    val errorMessage: String?,
    val configStyles: InRideConfigStyles?,
    val isShimmerLoading: Boolean,
    val isRetryVisible: Boolean = false
)
