/*
 * Reports the payment build dependency as ready; isReady returns true unconditionally.
 */
package yoda.rearch.paymentsdkhelper.implementations

import com.lorvinor.paymentsreact.appcontract.BuildDependency

class PaymentReactModuleBuildDependencyResolver : BuildDependency {
    override fun isReady(): Boolean {
        return true
    }
}
