/*
 * Nested Gson model for a sync card's header and description, compared and hashed on both.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SyncCard {

    @Expose
    @SerializedName("header")
    private lateinit var header: String

    @Expose
    @SerializedName("desc")
    private lateinit var desc: String

    fun getDesc(): String {
        return desc
    }

    fun getHeader(): String {
        return header
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncCard) return false
        if (header != other.header) return false
        if (desc != other.desc) return false
        return true
    }

    /**
     * Reads both lateinit fields, so it throws UninitializedPropertyAccessException if either key
     * was absent from the JSON; equals and toString do the same.
     */
    override fun hashCode(): Int {
        var result = header.hashCode()
        result = 31 * result + desc.hashCode()
        return result
    }

    override fun toString(): String {
        return "SyncCard(header=$header, desc=$desc)"
    }


}
