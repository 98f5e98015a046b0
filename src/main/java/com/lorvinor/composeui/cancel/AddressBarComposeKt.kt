/*
 * Shows the address bar as a wrapped Android view once its controller holds details, and re-binds
 * that view whenever the controller's flow emits new details.
 */
package com.lorvinor.composeui.cancel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun AddressBarCompose(
    controller: AddressBarController?,
) {
    if (controller == null) return
    val state by controller.dataFlow.collectAsState()
    // Nothing is drawn while the flow holds null. AndroidView runs update right after factory, so
    // bind runs twice on first display.
    state?.let { details ->
        AndroidView(
            factory = { _ ->
                val view = controller.dependency.view
                controller.dependency.bind(view, details.state, details.uiModel)
                view
            },
            update = { view ->
                controller.dependency.bind(view, details.state, details.uiModel)
            }
        )
    }
}
