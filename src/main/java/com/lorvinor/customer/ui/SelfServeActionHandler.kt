package com.lorvinor.customer.ui

import com.lorvinor.paymentsreact.extension.logIfDogfood

/**
 * Runs an action that the self-serve page sends to the app (OlaJSNativeBridge.onWebToNative) on
 * behalf of its fragment; WebBridgeAction knows each action.
 */
internal class SelfServeActionHandler {

    fun handle(actionName: String, fragment: SelfServeFragment, json: String) {
        WebBridgeAction(actionName, fragment, json).invoke()
    }

    companion object {
        fun log(message: String) {
            logIfDogfood("self_serve", message)
        }
    }
}
