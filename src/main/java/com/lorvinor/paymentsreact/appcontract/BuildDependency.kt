/*
 * Readiness check that PaymentReactSdk stores during initialize and exposes internally.
 */
package com.lorvinor.paymentsreact.appcontract

interface BuildDependency {
    fun isReady(): Boolean
}
