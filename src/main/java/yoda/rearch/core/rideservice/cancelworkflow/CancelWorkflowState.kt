/*
 * Lists the four screens the cancel workflow can be in.
 */
package yoda.rearch.core.rideservice.cancelworkflow

enum class CancelWorkflowState {
    TRIP_DETAILS_STATE,
    CANCEL_REASON_STATE,
    CUSTOM_CANCEL_REASON_STATE,
    CONFIRM_CANCEL_STATE
}
