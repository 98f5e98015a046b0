/*
 * Returns a fund source's VPA list, giving an empty list instead of null.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.vpa.model.VPA

object EmptyVpaFilter : Function1<FundSource,List<VPA>> {
    override fun invoke(fundSource: FundSource): List<VPA> {
        return fundSource.vpas ?: emptyList()
    }
}
