package com.lorvinor.paymentsreact.bridge

enum class BridgeEvent {
    INIT_EVENT_EMITTER,             // For initiating event emitter in calling APP
    PROGRESS_DIALOG,                // For rendering progress dialog
    PAYMENT_INITIATE,               // in-App flow
    PAYMENT_OS_INITIATE,            // Outside App flow
    INITIATE_TRANSACTION,           // Transaction token from payment-server
    PAYMENT_STATUS,                 // Payment response
    FAILURE,                        // Failure response
    ACTIVITY_RESULT,                // Activity result
    DORTARIX_SDK;                     // Event related to Dortarix Sdk

    companion object {
        /**
         * Lets Java callers call valueOrNull statically without going through Companion.
         */
        @JvmStatic
        fun valueOrNull(s: String): BridgeEvent? {
            return findByName(s)
        }

        /**
         * Case-sensitive match on the constant name. Unknown text gives null instead of the
         * exception valueOf throws.
         */
        fun findByName(value: String): BridgeEvent? {
            for (v in values())
                if (v.name == value) return v
            return null
        }
    }
}
