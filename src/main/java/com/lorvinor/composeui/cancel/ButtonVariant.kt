/*
 * Button styles; the cancel sheet picks one for each action label.
 */
package com.lorvinor.composeui.cancel

enum class ButtonVariant {
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
    CONTINUE
}
