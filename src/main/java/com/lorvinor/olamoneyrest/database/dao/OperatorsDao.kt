/*
 * Room data access for cached operators and their input fields, queried by plan type, state and
 * city. insertOperatorsInTransaction inserts the operators first to get their row IDs. It then
 * inserts each operator's input fields tagged with those IDs, all in one transaction, so a failure
 * leaves neither table changed.
 */
package com.lorvinor.olamoneyrest.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.lorvinor.olamoneyrest.database.entities.EntityInputField
import com.lorvinor.olamoneyrest.database.entities.EntityOperator
import com.lorvinor.olamoneyrest.database.entities.OperatorWithInputField

@Dao
internal interface OperatorsDao {

    /**
     * Matches exact values only, and Room fills each result's input fields through the relation
     * declared in OperatorWithInputField.
     */
    @Query("SELECT * FROM EntityOperator WHERE typeOfPlan= :typeOfPlan AND state = :state AND city = :city")
    suspend fun getOperators(typeOfPlan: String, state: String, city: String): List<OperatorWithInputField>

    @Insert
    suspend fun insertOperators(operators:List<EntityOperator>): List<Long>

    @Insert
    suspend fun insertInputFields(inputFields:List<EntityInputField>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrReplaceOperators(operators:List<EntityOperator>): List<Long>

    @Query("SELECT COUNT(*) from EntityOperator")
    suspend fun getOperatorCount():Int

    @Query("DELETE FROM EntityOperator")
    suspend fun clearAllOperators(): Int

    @Transaction
    suspend fun insertOperatorsInTransaction(operatorVOS: List<EntityOperator>): List<Long> {
        val operatorIds = insertOperators(operatorVOS)
        val inputsVOS: MutableList<EntityInputField> = ArrayList()

        // Pairs IDs with operators by index, so index i of operatorIds belongs to operatorVOS[i];
        // for example, operators [A, B] inserted with IDs [7, 8] give A's fields operatorId 7.
        for (operatorId in operatorVOS.indices) {
            for (input in operatorVOS[operatorId].inputFields) {
                inputsVOS.add(input.converToEntity(operatorIds[operatorId]))
            }
        }

        insertInputFields(inputsVOS)
        return operatorIds
    }

}
