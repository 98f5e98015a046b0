/*
 * Builds VPA validation request bodies and checks VPA format.
 */
package com.razorpay.upi.core.sdk.vpa.helper

import com.razorpay.upi.core.sdk.vpa.repository.internal.ValidateVPARequestBody

internal object VPA {

    fun getValidateVPARequestBody(vpa: String): ValidateVPARequestBody {
        return ValidateVPARequestBody(vpa)
    }

    fun isValidVpa(linkedVPA: String): Boolean {
        // Checks the handle@provider format of a VPA
        val vpaRegex = Regex("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z0-9]{2,64}")
        // matches needs the whole string to fit: "ab@bank" passes, while "a@bank" fails the
        // two-character handle minimum.
        return vpaRegex.matches(linkedVPA)
    }
}
