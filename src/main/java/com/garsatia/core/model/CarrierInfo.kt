/*
 * Immutable value object holding nullable SIM and carrier details.
 */
package com.garsatia.core.model

data class CarrierInfo(
    val carrierName: String?,
    val carrierId: String?,
    val simCountry: String?,
    val simOperator: String?,
    val worldPhone: Boolean?
)
