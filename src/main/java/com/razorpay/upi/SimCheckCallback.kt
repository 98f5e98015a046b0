/*
 * Reduces a SIM lookup to a Boolean: isSimRegistered checks owner.currentSim against the returned
 * SIMs, and a lookup failure gives false.
 */
package com.razorpay.upi

internal class SimCheckCallback(
    private val owner: FlowController,
    private val onResult: (Boolean) -> Unit
) : Callback<Sims> {
    override fun onFailure(error: Error) {
        onResult(false)
    }

    override fun onSuccess(arg: Sims) {
        val sims = arg as Sims
        val result =
            ErrorMapper2.isSimRegistered(owner.currentSim, sims.sims)
        onResult(result)
    }
}
