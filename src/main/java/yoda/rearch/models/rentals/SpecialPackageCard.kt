/*
 * Models a titled card whose packages list supplies the special package items it shows.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class SpecialPackageCard(@SerializedName("title") val title: String?,
                            @SerializedName("packages") val specialPackageItems: ArrayList<SpecialPackageItem>?) : Validatable {
    /**
     * Valid only when packages holds at least one item; a null title is still accepted.
     */
    override fun isValid(): Boolean {
        return !this.specialPackageItems.isNullOrEmpty()
    }
}
