/*
 * Keeps the current cancel screen state in a flow that starts at ClosedState; callers push states
 * through setState while observers collect state.
 */
package com.lorvinor.composeui.models.cancel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class CancellationWorkflowComposeModel {

    private val mutableState = MutableStateFlow<CancelScreenState>(CancelScreenState.ClosedState)

    /**
     * This is a read-only view of the same flow, so only setState changes it.
     */
    val state : StateFlow<CancelScreenState> = mutableState

    /**
     * StateFlow emits nothing when the new state equals the current one.
     */
    fun setState(newState : CancelScreenState) { mutableState.value = newState }
}
