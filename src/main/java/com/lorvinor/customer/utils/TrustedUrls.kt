/*
 * Holds a fixed, mutable list of HTTPS origins, each a scheme and host with no path or trailing
 * slash.
 */
package com.lorvinor.customer.utils

object TrustedUrls {
    val trustedUrls = arrayListOf(
        "https://rides.example",
        "https://www.rides.example",
        "https://www.policy.example",
        "https://finance.rides.example",
        "https://forms.policy.example",
        "https://vehicles.example",
        "https://book.vehicles.example",
        "https://tr.vehicles.example"
    )
}
