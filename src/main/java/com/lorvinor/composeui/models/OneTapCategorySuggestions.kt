/*
 * Groups an address, optional media URLs, two integer icons, a divider flag and category details.
 */
package com.lorvinor.composeui.models

data class OneTapCategorySuggestions(
    val address: String?,
    val lottieUrl: String?,
    val description: String?,
    val arrowUrl: String?,
    val isDividerReq: Boolean,
    val icon: Int,
    val chevronIcon: Int,
    val categoryDetails: List<OneTapCategoryDetail>,
)
