/*
 * Consent kinds, each mapped to the string value it carries.
 */
package com.razorpay.upi

enum class ConsentType(val value: String) {
    PREFETCH_AND_LINK("upi_turbo_prefetch")
}
