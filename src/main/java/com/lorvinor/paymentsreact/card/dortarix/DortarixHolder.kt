/*
 * Constructing a DortarixHolder wraps the given HyperServices in a new DortarixWrapperImpl and
 * stores it in the companion, replacing any earlier one.
 */
package com.lorvinor.paymentsreact.card.dortarix

import com.lorvinor.paymentsreact.card.dortarix.contracts.DortarixWrapper
import com.lorvinor.paymentsreact.card.dortarix.implementation.DortarixWrapperImpl
import `in`.dortarix.services.HyperServices

//Maintains a singleton instance of the DortarixWrapperImpl

class DortarixHolder(hyperServices: HyperServices) {

    init {
        wrapper = DortarixWrapperImpl(hyperServices)
    }

    companion object DortarixHolderCompanion {
        /**
         * Stays null until the first DortarixHolder is built.
         */
        var wrapper: DortarixWrapper? = null
            private set
    }
}
