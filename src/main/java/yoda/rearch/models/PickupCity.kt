/*
 * A named pickup city that counts as valid when its country is null or is itself valid.
 */
package yoda.rearch.models

import com.lorvinor.annotations.Validatable

data class PickupCity(
    val name: String?,
    val country: CountryData?
) : Validatable {
    override fun isValid(): Boolean {
        return country?.isValid() ?: true
    }
}
