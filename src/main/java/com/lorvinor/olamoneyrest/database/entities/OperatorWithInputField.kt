/*
 * Room query result pairing one operator row with every EntityInputField row whose operatorId
 * equals that operator's Id, as returned by OperatorsDao.getOperators. toOperator flattens the
 * pair into the response model Operator. It copies the operator's descriptive columns and converts
 * each field with toInputField, keeping list order.
 */
package com.lorvinor.olamoneyrest.database.entities

import androidx.room.Embedded
import androidx.room.Relation
import com.lorvinor.olamoneyrest.models.responses.InputField
import com.lorvinor.olamoneyrest.models.responses.Operator

internal class OperatorWithInputField(
        @field:Embedded
        val operator: EntityOperator,
        @field:Relation(parentColumn = "Id", entityColumn = "operatorId")
        val entityInputFields: List<EntityInputField>
) {

    /**
     * Id, state and city are not copied, so the resulting Operator carries no database key or
     * location.
     */
    fun toOperator(): Operator {
        val operator = Operator()

        operator.operator = this.operator.operator
        operator.imagePath = this.operator.imagePath
        operator.operatorDesc = this.operator.operatorDesc
        operator.operatorName = this.operator.operatorName
        operator.operatorStatusMsg = this.operator.operatorStatusMsg
        operator.type = this.operator.type
        operator.typeOfPlan = this.operator.typeOfPlan
        operator.isBBPSTransaction = this.operator.isBBPSTransaction
        operator.fetchRequirement = this.operator.fetchRequirement
        operator.amountAllowed = this.operator.amountAllowed
        operator.minAmountLimit = this.operator.minAmountLimit

        val inputFieldArrayList: MutableList<InputField> = ArrayList()

        // An operator with no matching field rows gets an empty list, not null.
        for (inputField in entityInputFields) {
            val tempInputField: InputField? = inputField.toInputField()
            if (tempInputField != null) {
                inputFieldArrayList.add(tempInputField)
            }
        }
        operator.inputFields = inputFieldArrayList

        return operator
    }

    /**
     * Compares the operator and then the field lists element by element in order, using
     * EntityInputField.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OperatorWithInputField) return false

        if (operator != other.operator) return false
        if (entityInputFields != other.entityInputFields) return false

        return true
    }

    override fun hashCode(): Int {
        var result = operator.hashCode()
        result = 31 * result + entityInputFields.hashCode()
        return result
    }

    override fun toString(): String {
        return "OperatorWithInputField(operator=$operator, entityInputFields=$entityInputFields)"
    }


}
