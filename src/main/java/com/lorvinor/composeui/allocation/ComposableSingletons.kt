/*
 * Keeps one decoration-box lambda in an object, so every use shares the same instance.
 */
package com.lorvinor.composeui.allocation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Holder class to store composable lambdas.
 */
object ComposableSingletons {
    object AllocationTippingViewKt {
        val decorationBox: @Composable (innerTextField: @Composable () -> Unit) -> Unit =
            { innerTextField ->
                Box(modifier = Modifier.fillMaxWidth()) {
                    innerTextField()
                }
            }
    }
}
