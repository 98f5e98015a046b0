/*
 * Adds the reward allocation status to an account; a failed lookup still delivers the account,
 * with isRewardAllocated left as it was.
 */
package com.razorpay.upi

class RewardAllocationCallback(
    private val callback: Callback<UpiAccount>,
    private val account: UpiAccount,
) : Callback<Boolean> {
    override fun onFailure(error: Error) {
        callback.onSuccess(account)
    }

    override fun onSuccess(obj: Boolean) {
        account.isRewardAllocated = obj
        callback.onSuccess(account)
    }
}
