/*
 * Logging entry points that write nothing; the single-argument ones only require a non-null
 * message.
 */
package com.razorpay.upi

import androidx.annotation.Keep

/**
 * Keeps this object from being removed or renamed by code shrinking.
 */
@Keep
internal object Logger {

    private val TAG = "com.razorpay.upi"

    @JvmStatic
    fun e(msg: String?, tr: Throwable?) {

    }

    fun d(msg: String?, tr: Throwable?) {

    }

    fun i(msg: String?, tr: Throwable?) {

    }

    fun v(msg: String?, tr: Throwable?) {

    }

    fun w(msg: String?, tr: Throwable?) {

    }

    fun d(msg: String?) {
        // Throws NullPointerException when msg is null.
        msg!!
    }

    fun e(msg: String?) {
        msg!!
    }

    fun i(msg: String?) {
        msg!!
    }

    fun v(msg: String?) {
        msg!!
    }

    fun w(msg: String?) {
        msg!!
    }

}
