/*
 * Immutable values for starting a remittance; only beneficiaryId and remarks may be null.
 */
package com.lorvinor.olamoneyrest.models.request

data class RemitInitiateRequest(
	val beneficiaryId: Long?,
	val amount: Int,
	val name: String,
	val accountNo: String,
	val ifscCode: String,
	val remarks: String?,
	val beneficiary_intermediate_ref: String
)
