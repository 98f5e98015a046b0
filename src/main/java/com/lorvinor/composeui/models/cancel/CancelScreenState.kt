/*
 * Sealed set of screen states: each data state pairs its display data with the callbacks the
 * screen may invoke, and the two object states carry no data, so a `when` over them can be
 * exhaustive.
 */
package com.lorvinor.composeui.models.cancel

sealed class CancelScreenState {
    data class TripDetailState(
        val data: TripDetailsComposeData,
        val onClose: () -> Unit,
        val onCancel: () -> Unit
    ) : CancelScreenState()

    /**
     * Only this state allows null data; both reason callbacks take a nullable String and nullable
     * reason details.
     */
    data class PreCancelState(
        val data: CancelDetailsComposeData?,
        val onClose: () -> Unit,
        val onCustomCancelReasonClick : (String?, CancelReasonDetailsComposeData?) -> Unit,
        val onCancelReasonClick : (String?, CancelReasonDetailsComposeData?) -> Unit
    ) : CancelScreenState()

    data class CancelDetailState(
        val data: CancelDetailsComposeData,
        val isAllocationScreen : Boolean,
        val onClose: () -> Unit,
        val onCancel: () -> Unit,
        val onReallot: () -> Unit
    ) : CancelScreenState()

    data class CustomReasonState(
        val data : CancelReasonDetailsComposeData,
        val onClose: () -> Unit,
        val onContinue: (CancelReasonsData) -> Unit,
        val onBack : () -> Unit
    ) : CancelScreenState()

    object DismissedState : CancelScreenState()

    object ClosedState : CancelScreenState()
}
