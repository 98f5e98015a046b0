/*
 * Receives the three outcomes that BiometricAuthManager reports: error, success and rejected
 * attempt.
 */
package com.lorvinor.olamoneyrest.utils

interface BiometricCallback {
    fun onAuthenticationError(
        errorCode: Int,
        errorMessage: CharSequence,
    )

    fun onAuthenticationSucceeded()

    fun onAuthenticationFailed()
}
