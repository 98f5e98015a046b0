/*
 * A registration listener. On success it stores the SIM through the turbo instance's activity,
 * then runs onRegisterSuccess; failures go to onRegisterFailure unchanged. The activity must still
 * be held when success arrives.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.Sim

internal class RazorpayTurboCheckAndRegisterSimStatusListener(private val onRegisterFailure: ((Error) -> Unit), private val turbo: RazorpayTurbo, private val simObj: Sim?, private val onRegisterSuccess: (() -> Unit)) :
    HelperListener<Empty> {

    override fun onSuccess(t: Empty) {
        RazorpayTurboUtil.setSimToStorage(turbo.activity!!, simObj)
        onRegisterSuccess()
    }
    override fun onFailure(error: Error) {
        onRegisterFailure(error)
    }
}
