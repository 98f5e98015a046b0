/*
 * Mutable, Serializable holder of phone number, request and transaction IDs, and screen timer, all
 * optional.
 */
package com.lorvinor.olamoneyrest.models

import java.io.Serializable

class UserDetails(
    var mPhoneNumber: String? = null, var mRequestId: String? = null,
    var mTransactionID: String? = null, var mScreenTimer: Long? = null
) : Serializable
