/*
 * Holds a receipt status plus key-value lists of amounts and reference numbers, the latter mapped
 * to the JSON name metaData.
 */
package com.lorvinor.olamoneyrest.models.responses

import com.google.gson.annotations.SerializedName
import com.lorvinor.olamoneyrest.models.KeyValue

data class BillReceiptResponse(
        var status:String,
        @SerializedName("metaData")
        var refNumbers:List<KeyValue>,
        var amountData:List<KeyValue>
)
