/*
 * On construction, reads OM_BATCH_SIZE from remote config and, when it is a positive number, hands
 * it to the batcher raised to at least 10.
 */
package com.lorvinor.connect.event.config

import com.lorvinor.batcher.Batcher
import com.lorvinor.connect.utils.isNumeric
import com.lorvinor.firebase.api.FirebaseApi

class OMConfigHelper{

    private var batchSize: Int = 0


    init {

        loadBatchSize()
    }

    companion object {
    }

    private fun loadBatchSize(){
        val batchsize = FirebaseApi.getRemoteConfig().getValue("OM_BATCH_SIZE").asString()
        if (batchsize.isNotEmpty()) {
            if (batchsize.isNumeric() && batchsize.toInt() > 0) {
                // Example: 4 becomes 10 and 25 stays 25; empty or non-numeric values leave the
                // batcher untouched.
                batchSize = if (batchsize.toInt()<10)  10  else batchsize.toInt()
               Batcher.INSTANCE.setOmBatchSize(batchSize)
            }
        }

    }
}
