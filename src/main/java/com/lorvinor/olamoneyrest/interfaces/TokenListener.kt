/*
 * Callback contract delivering either an error message or an updated, possibly null token.
 */
package com.lorvinor.olamoneyrest.interfaces

interface TokenListener {
    fun onError(errorMessage: String)
    fun onTokenUpdated(updatedToken: String?)

}
