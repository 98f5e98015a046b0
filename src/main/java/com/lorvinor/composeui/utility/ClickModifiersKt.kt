package com.lorvinor.composeui.utility

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * A click that a second tap within the cutter's window does not repeat.
 */
fun Modifier.debounceClick(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    val cutter = remember { MultipleEventsCutter.get() }
    clickable(enabled = enabled) { cutter.submit { onClick() } }
}

/**
 * Same throttling as debounceClick, for a background that toggles on each accepted tap.
 */
fun Modifier.throttleClick(enabled: Boolean = true, backgroundClickEvent: () -> Unit): Modifier =
    debounceClick(enabled, backgroundClickEvent)

/**
 * A click that shows no ripple.
 */
fun Modifier.clickableWithoutRipple(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}
