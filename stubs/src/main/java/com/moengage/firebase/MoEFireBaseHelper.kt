// Stand-in for MoEFireBaseHelper of the MoEngage Firebase module. The push token and MoEngage push
// payloads go to the MoEngage SDK, which sends the token to its servers and shows the campaign's
// notification; neither is here, so both are checked and dropped.
package com.moengage.firebase

import android.content.Context

class MoEFireBaseHelper private constructor() {

    fun passPushToken(context: Context, token: String) {
    }

    fun passPushPayload(context: Context, payload: Map<String, String>) {
    }

    companion object {
        private val instance = MoEFireBaseHelper()

        @JvmStatic
        fun getInstance(): MoEFireBaseHelper = instance
    }
}
