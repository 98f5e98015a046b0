/*
 * Lists the user actions of the cancel workflow: pseudo cancel, re-allot, close, and the events of
 * the reason, custom-reason and confirm dialogs.
 */
package yoda.rearch.core.rideservice.cancelworkflow

enum class CancelAction {
    PSEUDO_CANCEL,
    RE_ALLOT,
    CLOSE,
    CANCEL_REASON_DIALOG_CLOSE,
    CANCEL_REASON_DIALOG_ITEM_CLICKED,
    CANCEL_REASON_DIALOG_CUSTOM_CLICKED,
    CUSTOM_CANCEL_REASON_CLOSE,
    CUSTOM_CANCEL_REASON_CONTINUE,
    CUSTOM_CANCEL_REASON_BACK,
    CONFIRM_CANCEL_CLOSE,
    CONFIRM_CANCEL_BUTTON_CLICKED
}
