/*
 * Room row for one input field that belongs to an operator, with its length limits and mandatory
 * flag stored as embedded columns. toInputField turns the row back into the response model
 * InputField, copying the text properties and building a new Options from the embedded values.
 * Equality and hashing cover every column, including operatorId, so the same field attached to two
 * operators compares unequal.
 */
package com.lorvinor.olamoneyrest.database.entities

import androidx.room.Embedded
import androidx.room.Entity
import com.google.gson.annotations.SerializedName
import com.lorvinor.olamoneyrest.models.Options
import com.lorvinor.olamoneyrest.models.responses.InputField

@Entity(primaryKeys = ["Id"])
internal class EntityInputField(
        @field:SerializedName("Id")
        val Id: Long,
        operatorId: Long,
        @field:SerializedName("name")
        val name: String?,
        @field:SerializedName("label")
        val label: String?,
        @field:SerializedName("description")
        val description: String?,
        @field:SerializedName("type")
        val type: String?,
        @field:SerializedName("regExp")
        val regExp: String?,
        @field:SerializedName("invalidationErrMsg")
        val invalidationErrMsg: String?,
        @field:SerializedName("options")
        @field:Embedded
        val options: EntityOptions
) {
    /**
     * The constructor takes operatorId as a plain parameter, not a property, so init copies it
     * into this mutable field. Room maps the field as the column that links the row to its parent
     * operator.
     */
    var operatorId = 0L



    init {
        this.operatorId=operatorId
    }

    fun toInputField(): InputField {
        val inputField = InputField()
        inputField.name = name
        inputField.label = label
        inputField.description = description
        inputField.type = type

        inputField.regExp = regExp
        inputField.invalidationErrMsg = invalidationErrMsg
        // Only the three embedded values are copied, into a fresh Options, so the returned
        // InputField holds no reference to this entity's EntityOptions.
        val responseOptions = Options()
        responseOptions.maxLength = options.maxLength
        responseOptions.minLength = options.minLength
        responseOptions.mandatory = options.mandatory

        inputField.options = responseOptions

        return inputField
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntityInputField) return false

        if (Id != other.Id) return false
        if (operatorId != other.operatorId) return false
        if (name != other.name) return false
        if (label != other.label) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (regExp != other.regExp) return false
        if (invalidationErrMsg != other.invalidationErrMsg) return false
        if (options != other.options) return false

        return true
    }

    /**
     * Folds every field with the multiplier 31, using 0 for a null string, over the same fields
     * that equals compares.
     */
    override fun hashCode(): Int {
        var result = Id.hashCode()
        result = 31 * result + operatorId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (regExp?.hashCode() ?: 0)
        result = 31 * result + (invalidationErrMsg?.hashCode() ?: 0)
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "EntityInputField(Id=$Id, operatorId=$operatorId, name=$name, label=$label, description=$description, type=$type, regExp=$regExp, invalidationErrMsg=$invalidationErrMsg, options=$options)"
    }
}
