/*
 * Maps a VPA to its address string, giving null for a null VPA.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.vpa.model.VPA

internal object VpaAddressMapper : (VPA?) -> String? {
    override fun invoke(vpa: VPA?) = vpa?.address
}
