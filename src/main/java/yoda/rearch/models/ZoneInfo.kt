/*
 * Holds a zone's id, name, boundary coordinate lists, express text fields and outstation flag, all
 * read from JSON by Gson. As a data class, its equality covers all six fields, while toString is
 * written by hand.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.StringUtils

data class ZoneInfo(
        @SerializedName("id")
        val id: Int = 0,
        @SerializedName("name")
        val name: String?,
        @SerializedName("bnds")
        val bounds: List<List<Double>>?,
        @SerializedName("express_title")
        val expressTitle: String?,
        @SerializedName("express_desc")
        val expressDesc: String?,
        @SerializedName("asap_outstation_zone")
        val asapOutstationZone: Boolean = false
) : Validatable {

    override fun isValid(): Boolean {
        // Validity depends on the name alone; id and bounds are not checked.
        return StringUtils.isNotEmpty(name)
    }

    override fun toString(): String {
        return "ZoneInfo(" +
                "id=$id, " +
                "name=$name, " +
                "bounds=$bounds, " +
                "expressTitle=$expressTitle, " +
                "expressDesc=$expressDesc, " +
                "asapOutstationZone=$asapOutstationZone" +
                ")"
    }
}
