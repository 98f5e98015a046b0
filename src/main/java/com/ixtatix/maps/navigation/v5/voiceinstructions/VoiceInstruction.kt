/*
 * Holds the spoken messages for one maneuver; arrivedMessage defaults to a fixed English arrival
 * sentence.
 */
package com.ixtatix.maps.navigation.v5.voiceinstructions

import androidx.annotation.Keep

@Keep
data class VoiceInstruction(
        val longTurnMessage: String,
        val beforeTurnMessage: String,
        val atTurnMessage: String,
        val arrivedMessage: String = "You have arrived at your destination"
)
