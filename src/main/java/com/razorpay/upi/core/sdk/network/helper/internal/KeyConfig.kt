/*
 * Wraps a mutable ArrayList of Host entries as a single configuration value.
 */
package com.razorpay.upi.core.sdk.network.helper.internal

import java.util.ArrayList

internal data class KeyConfig(
    val hosts: ArrayList<Host>
)
