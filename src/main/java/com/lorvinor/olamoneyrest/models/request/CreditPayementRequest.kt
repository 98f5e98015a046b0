/*
 * Carries a single product code as the body of a credit payment request.
 */
package com.lorvinor.olamoneyrest.models.request

data class CreditPayementRequest(
    val productCode : String,
)
