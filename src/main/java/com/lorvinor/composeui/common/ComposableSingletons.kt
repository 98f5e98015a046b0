/*
 * Holds one reusable composable lambda that shows a fixed text label.
 */
package com.lorvinor.composeui.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletons {
    object BackgroundImageKt {
        val backgroundImageText: @Composable () -> Unit = {
            Text("text")
        }
    }
}
