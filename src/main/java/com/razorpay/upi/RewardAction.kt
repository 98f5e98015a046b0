/*
 * Names the reward action strings; SOURCE retention drops the annotation at compile time.
 */
package com.razorpay.upi

@Retention(AnnotationRetention.SOURCE)
annotation class RewardAction {
    companion object {
        const val ONBOARDING = "onboarding"
        const val PAYMENT = "payment"
    }
}
