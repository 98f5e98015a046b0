/*
 * Registers one native module, a ReactNativeBridge holding the given handler, and no view
 * managers.
 */
package com.lorvinor.paymentsreact.bridge

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the payment bridge module, which hands the JS events to bridgeHandler.
 */
class BridgeReactPackage(private val bridgeHandler: PaymentBridgeHandler) : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Makes a new module on each call for that React context, and every module shares the same
        // handler.
        return listOf(ReactNativeBridge(reactContext, bridgeHandler))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
