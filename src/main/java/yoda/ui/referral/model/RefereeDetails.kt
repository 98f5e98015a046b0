/*
 * Immutable record of one referee: name, status and display text read from JSON, plus an
 * isProgress flag. Equality and hashing use all four values.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.SerializedName

class RefereeDetails(
    @SerializedName("name")
    private val name: String?,
    @SerializedName("status")
    private val status: String?,
    @SerializedName("display_text")
    private val displayText: String?,
    private val isProgress: Boolean
){
    fun getDisplayText(): String? {
        return displayText
    }

    fun getName(): String? {
        return name
    }

    fun getStatus(): String? {
        return status
    }

    fun isProgress(): Boolean {
        return isProgress
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RefereeDetails) return false
        if (name != other.name) return false
        if (status != other.status) return false
        if (displayText != other.displayText) return false
        if (isProgress != other.isProgress) return false
        return true
    }

    /**
     * Null strings hash to 0 through Kotlin's null-safe hashCode, so a referee with every text
     * null and isProgress true hashes to 1.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + displayText.hashCode()
        result = 31 * result + (if (isProgress) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "RefereeDetails(name=$name, status=$status, displayText=$displayText, isProgress=$isProgress)"
    }

}
