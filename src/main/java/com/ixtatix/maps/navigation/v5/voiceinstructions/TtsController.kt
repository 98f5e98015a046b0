/*
 * Gates text-to-speech output with an enabled flag. Disabling stops any utterance in progress
 * before the flag changes, but only when a TextToSpeech instance exists and is speaking. Enabling
 * only sets the flag.
 */
package com.ixtatix.maps.navigation.v5.voiceinstructions

import android.content.Context
import android.speech.tts.TextToSpeech

class TtsController(private val context: Context) {

    private val delayMillis : Int = 200
    private var enabled: Boolean = false
    private var tts: TextToSpeech? = null

    fun setEnabled(isEnabled: Boolean) {
        if (!isEnabled) {
            stopSpeaking()
        }
        enabled = isEnabled
    }

    private fun stopSpeaking() {
        if (tts?.isSpeaking == true) {
            tts?.stop()
        }
    }
}
