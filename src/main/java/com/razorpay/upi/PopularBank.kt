/*
 * Bank list entry with mutable string fields that all have defaults; bank_logo defaults to a fixed
 * image URL.
 */
package com.razorpay.upi

data class PopularBank(var priority: String = "",
                       var iin: String = "",
                       var display_name: String = "",
                       var bank_logo: String = "https://cdn.example/placeholder/bank_placeholder.png")
