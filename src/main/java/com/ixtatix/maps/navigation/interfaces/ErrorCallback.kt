/*
 * Two-method callback: one reports failure with a message, one reports cancellation.
 */
package com.ixtatix.maps.navigation.interfaces

interface ErrorCallback {
    fun onFailure(errorMsg : String)
    fun onCancel()
}
