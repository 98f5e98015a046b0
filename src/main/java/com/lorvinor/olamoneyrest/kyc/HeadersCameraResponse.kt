/*
 * Wraps a private, initially empty hash map from string keys to values of any type.
 */
package com.lorvinor.olamoneyrest.kyc

class HeadersCameraResponse {
    private val headers: MutableMap<String, Any> = HashMap()
}
