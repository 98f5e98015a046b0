/*
 * Follows soft keyboard visibility by checking the IME insets on each global layout pass of the
 * hosting view. It calls the newest callbacks only when the visibility changes.
 */
package com.lorvinor.composeui.utility

import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Calls onShown when the soft keyboard opens and onHidden when it closes, while composed.
 */
@Composable
fun KeyboardVisibilityListener(onShown: () -> Unit, onHidden: () -> Unit) {
    val view = LocalView.current
    // rememberUpdatedState lets the listener, registered once per view, call the latest lambdas
    // from recomposition without registering again.
    val shown = rememberUpdatedState(onShown)
    val hidden = rememberUpdatedState(onHidden)
    DisposableEffect(view) {
        // null means no layout pass has been seen yet. On the first pass a shown keyboard reports
        // onShown, but a hidden one reports nothing.
        var visible: Boolean? = null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // When the view has no root insets (for example, it is not attached), the keyboard
            // counts as hidden.
            val now = ViewCompat.getRootWindowInsets(view)
                ?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
            if (now != visible) {
                val first = visible == null
                visible = now
                if (now) shown.value() else if (!first) hidden.value()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose { view.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }
}
