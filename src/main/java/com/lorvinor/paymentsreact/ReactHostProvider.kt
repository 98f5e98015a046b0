package com.lorvinor.paymentsreact

import android.app.Application
import com.facebook.react.ReactNativeHost

/**
 * Gives the application the React Native host of the payment screens.
 */
object ReactHostProvider {
    fun createReactNativeHost(application: Application): ReactNativeHost {
        return PaymentBridge.initReactNativeHost(application)
    }
}
