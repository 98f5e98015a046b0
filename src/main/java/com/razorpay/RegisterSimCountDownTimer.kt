/*
 * One-second timer that ticks every half second without effect and, when it finishes, makes the
 * turbo fetch existing accounts.
 */
package com.razorpay

import android.os.CountDownTimer

class RegisterSimCountDownTimer(private val turbo: RazorpayTurbo) : CountDownTimer(1000, 500) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        turbo.fetchExistingAccounts()
    }
}
