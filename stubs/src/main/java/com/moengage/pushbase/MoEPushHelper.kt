// Stand-in for MoEPushHelper of the MoEngage push module: tells a MoEngage campaign's push payload
// from other pushes by its "push_from" key, as the SDK does.
package com.moengage.pushbase

class MoEPushHelper private constructor() {

    fun isFromMoEngagePlatform(payload: Map<String, String>): Boolean =
        PUSH_FROM_VALUE == payload[PUSH_FROM_KEY]

    companion object {
        private const val PUSH_FROM_KEY = "push_from"
        private const val PUSH_FROM_VALUE = "moengage"
        private val instance = MoEPushHelper()

        @JvmStatic
        fun getInstance(): MoEPushHelper = instance
    }
}
