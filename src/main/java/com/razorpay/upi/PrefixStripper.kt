/*
 * Returns true when a string starts with prefix then a hyphen, e.g. "AB-12" for "AB".
 */
package com.razorpay.upi

class PrefixStripper(val prefix: String) : Function1<String, Boolean> {

    override fun invoke(error: String): Boolean {
        return error.startsWith("$prefix-")
    }
}
