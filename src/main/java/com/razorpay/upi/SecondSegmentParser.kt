/*
 * Splits on hyphens and returns the second part as an Int, e.g. "E-42" gives 42; otherwise null.
 */
package com.razorpay.upi

object SecondSegmentParser : Function1<String, Int?> {

    override fun invoke(errorCode: String): Int? {
        val parts = errorCode.split("-")
        return if (parts.size >= 2) parts[1].toIntOrNull() else null
    }
}
