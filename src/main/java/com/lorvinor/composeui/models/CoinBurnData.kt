/*
 * Snapshot of coin-burn state: selected category, consent flag, a counter and two Lottie URLs.
 */
package com.lorvinor.composeui.models

data class CoinBurnData(
    val selectedCategory: String,
    val imgUrl: String?,
    val text: String?,
    val isChecked: Boolean,
    val counter: Int,
    val coinLottieUrl: String?,
    val toggleLottieUrl : String?
)
