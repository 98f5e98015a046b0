/*
 * Room row for an operator, also usable as a Gson shape, with each column's JSON key given by
 * SerializedName. The inputFields list is marked Ignore, so it is not stored in this table.
 * OperatorsDao reads that list after inserting the operator and writes the entries as separate
 * EntityInputField rows linked by the new row ID. Equality, hashing and toString cover every
 * column but leave inputFields out.
 */
package com.lorvinor.olamoneyrest.database.entities

import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName
import com.lorvinor.olamoneyrest.models.responses.InputField

/**
 * Id is the primary key, so insertOperators, which uses Room's default ABORT strategy, fails on an
 * existing Id, while insertOrReplaceOperators overwrites that row.
 */
@Entity(primaryKeys = ["Id"])
internal class EntityOperator(
        @field:SerializedName("Id")
        val Id: Long,
        @field:SerializedName("operator")
        val operator: String?,
        @field:SerializedName("imagePath")
        val imagePath: String?,
        @field:SerializedName("operatorDesc")
        val operatorDesc: String?,
        @field:SerializedName("operatorName")
        val operatorName: String?,
        @field:SerializedName("operatorStatusMsg")
        val operatorStatusMsg: String?,
        @field:SerializedName("type")
        val type: String?,
        @field:SerializedName("typeOfPlan")
        val typeOfPlan: String?,
        @field:SerializedName("isBBPSTransaction")
        val isBBPSTransaction: Boolean,
        @field:SerializedName("fetchRequirement")
        val fetchRequirement: String?,
        @field:SerializedName("amountAllowed")
        val amountAllowed: String?,
        @field:SerializedName("minAmountLimit")
        val minAmountLimit: String?,
        @field:SerializedName("state")
        val state: String?,
        @field:SerializedName("city")
        val city: String?
) {
    /**
     * Starts as an empty list, and Room never fills it. Operators loaded through
     * OperatorWithInputField therefore carry their fields in entityInputFields, not here.
     */
    @Ignore
    var inputFields: List<InputField> = mutableListOf()

    /**
     * inputFields is not compared, so two operators with equal columns but different field lists
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EntityOperator) return false

        if (Id != other.Id) return false
        if (operator != other.operator) return false
        if (imagePath != other.imagePath) return false
        if (operatorDesc != other.operatorDesc) return false
        if (operatorName != other.operatorName) return false
        if (operatorStatusMsg != other.operatorStatusMsg) return false
        if (type != other.type) return false
        if (typeOfPlan != other.typeOfPlan) return false
        if (isBBPSTransaction != other.isBBPSTransaction) return false
        if (fetchRequirement != other.fetchRequirement) return false
        if (amountAllowed != other.amountAllowed) return false
        if (minAmountLimit != other.minAmountLimit) return false
        if (state != other.state) return false
        if (city != other.city) return false

        return true
    }

    /**
     * Booleans add 1 or 0 and null strings add 0. For example, Id 5 with every string null and
     * isBBPSTransaction false gives 5 multiplied by 31 thirteen times, wrapped to Int.
     */
    override fun hashCode(): Int {
        var result = Id.hashCode()
        result = 31 * result + (operator?.hashCode() ?: 0)
        result = 31 * result + (imagePath?.hashCode() ?: 0)
        result = 31 * result + (operatorDesc?.hashCode() ?: 0)
        result = 31 * result + (operatorName?.hashCode() ?: 0)
        result = 31 * result + (operatorStatusMsg?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (typeOfPlan?.hashCode() ?: 0)
        result = 31 * result + (if (isBBPSTransaction) 1 else 0)
        result = 31 * result + (fetchRequirement?.hashCode() ?: 0)
        result = 31 * result + (amountAllowed?.hashCode() ?: 0)
        result = 31 * result + (minAmountLimit?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "EntityOperator(Id=$Id, operator=$operator, imagePath=$imagePath, operatorDesc=$operatorDesc, operatorName=$operatorName, operatorStatusMsg=$operatorStatusMsg, type=$type, typeOfPlan=$typeOfPlan, isBBPSTransaction=$isBBPSTransaction, fetchRequirement=$fetchRequirement, amountAllowed=$amountAllowed, minAmountLimit=$minAmountLimit, state=$state, city=$city)"
    }
}
