package com.lorvinor.composeui.cancel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lorvinor.composeui.models.cancel.CancelScreenState
import com.lorvinor.composeui.models.cancel.CancellationWorkflowComposeModel

/**
 * Draws the screen of the model's current state: the reasons list before cancelling, the driver
 * details when a cancel is confirmed. The other states have no screen of their own here and draw
 * nothing.
 */
@Composable
fun renderCancelWorkflow(composeModel: CancellationWorkflowComposeModel) {
    val state by composeModel.state.collectAsState()
    when (val current = state) {
        is CancelScreenState.PreCancelState -> current.data?.let { data ->
            CancelReasonsComposeView(
                data,
                current.onClose,
                { reason, details -> current.onCustomCancelReasonClick(reason, details) },
                { reason, details -> current.onCancelReasonClick(reason, details) }
            )
        }
        is CancelScreenState.CancelDetailState -> CancelDriverComposeView(
            current.data,
            current.isAllocationScreen,
            current.onClose,
            current.onCancel,
            current.onReallot
        )
        else -> {}
    }
}
