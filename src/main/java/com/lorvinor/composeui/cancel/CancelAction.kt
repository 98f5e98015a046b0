/*
 * Maps action label strings to cancel actions.
 */
package com.lorvinor.composeui.cancel

enum class CancelAction(val action: String) {
    CANCEL("cancel"),
    CLOSE("close"),
    REALLOT("reallot"),
    CONTINUE("continue");

    companion object {
        /**
         * Matches case-insensitively, so "Close" gives CLOSE, while a null or unknown label gives
         * null.
         */
        fun fromLabel(label: String?): CancelAction? {
            return values().firstOrNull { it.action.equals(label, ignoreCase = true) }
        }
    }
}
