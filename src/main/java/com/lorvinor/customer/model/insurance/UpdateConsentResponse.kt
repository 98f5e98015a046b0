/*
 * Response to a consent update; isValid depends only on status, never on text.
 */
package com.lorvinor.customer.model.insurance

import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class UpdateConsentResponse(
    val status: String?,
    val text: String?
) : Validatable {
    override fun isValid(): Boolean = StringUtils.isValidString(status)
}
