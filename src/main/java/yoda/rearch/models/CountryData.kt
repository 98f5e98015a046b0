/*
 * Holds one country's code, name, currency and sos fields, read from snake_case JSON keys through
 * @SerializedName, and reports through Validatable whether it is usable.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class CountryData(val code: String?, val name: String?, @SerializedName("currency_symbol") val currencySymbol: String?,
                       @SerializedName("currency_code") val currencyCode: String?,
                       @SerializedName("sos_number") val sosNumber: String?, @SerializedName("sos_text") val sosText: String?   ) : Validatable {

    override fun isValid(): Boolean {
        // Passes only when code, currencyCode, currencySymbol and name all pass
        // StringUtils.isValidString; sosNumber and sosText are never checked, so they can still be
        // null.
        return StringUtils.isValidString(code) && StringUtils.isValidString(currencyCode) && StringUtils.isValidString(currencySymbol) && StringUtils.isValidString(name)
    }
}
