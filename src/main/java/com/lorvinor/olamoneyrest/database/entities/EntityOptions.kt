/*
 * Holds an input field's length limits and mandatory flag, which default to 50, 0 and true when
 * the constructor is called without them. EntityInputField stores these values as embedded
 * columns, and equality and hashing use all three.
 */
package com.lorvinor.olamoneyrest.database.entities

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity(primaryKeys = ["maxLength","minLength","mandatory"])
class EntityOptions(@field:SerializedName("maxLength") val maxLength: Int = 50, @field:SerializedName("minLength") val minLength: Int = 0, @field:SerializedName("mandatory") val mandatory: Boolean = true
) {
   override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntityOptions) return false

        if (maxLength != other.maxLength) return false
        if (minLength != other.minLength) return false
        if (mandatory != other.mandatory) return false

        return true
    }

    /**
     * For example, maxLength 50, minLength 0 and mandatory true give (50 * 31 + 0) * 31 + 1 =
     * 48051.
     */
    override fun hashCode(): Int {
        var result = maxLength
        result = 31 * result + minLength
        result = 31 * result + (if (mandatory) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "EntityOptions(maxLength=$maxLength, minLength=$minLength, mandatory=$mandatory)"
    }
}
