/*
 * Immutable holder of three payment outcome flags, each false by default.
 */
package com.lorvinor.olamoneyrest.presentation

data class BottomSheetProgressDialogCallback(
    val isPaymentSuccess: Boolean = false,
    val isPaymentFailed: Boolean = false,
    val isPaymentPending: Boolean = false
)
