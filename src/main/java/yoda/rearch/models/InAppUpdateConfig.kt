/*
 * Holds one mandatory update entry and a string-keyed map of optional update entries, both
 * nullable and read from JSON by Gson. Equality, hashing and text output are hand-written over
 * these two fields, and the map is compared by its contents.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class InAppUpdateConfig(
    @SerializedName("mandatory_update")
    val mandatoryUpdate: UpdateData?,
    @SerializedName("optional_update")
    val optionalUpdate: Map<String, UpdateData>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InAppUpdateConfig) return false

        if (mandatoryUpdate != other.mandatoryUpdate) return false
        if (optionalUpdate != other.optionalUpdate) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, so a config with neither field set hashes to 0.
        var result = mandatoryUpdate?.hashCode() ?: 0
        result = 31 * result + (optionalUpdate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InAppUpdateConfigData(" +
                "mandatoryUpdate=$mandatoryUpdate, " +
                "optionalUpdate=$optionalUpdate" +
                ")"
    }
}
