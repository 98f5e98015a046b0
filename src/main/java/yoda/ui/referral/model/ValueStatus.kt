/*
 * Gson model pairing one checked value with whether it was found; StatusResponse holds a list of
 * them.
 */
package yoda.ui.referral.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ValueStatus {

    @Expose
    @SerializedName("value")
    private lateinit var value: String

    /**
     * The class has a no-arg constructor, so Gson runs this initializer and a missing "found" key
     * leaves the flag false.
     */
    @Expose
    @SerializedName("found")
    private var found: Boolean = false

    fun isFound(): Boolean {
        return found
    }

    fun getValue(): String {
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueStatus) return false
        if (value != other.value) return false
        if (found != other.found) return false
        return true
    }

    /**
     * For value "a" and found true, the hash is 97 * 31 + 1 = 3008.
     */
    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + (if (found) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ValueStatus(value=$value, found=$found)"
    }


}
