/*
 * Holds a transaction status, user details and an error response, each defaulting to null;
 * implements Serializable.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.lorvinor.olamoneyrest.models.UserDetails

import java.io.Serializable

data class TwoFactorUserResponse(
    var transactionStatus:String? = null,
    var userDetails: UserDetails? = null,
    var errorResponse: ErrorResponse? = null
) : Serializable
