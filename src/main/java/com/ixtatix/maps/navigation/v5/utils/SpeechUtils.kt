/*
 * Returns fixed spoken phrases for arriving at or nearing the destination, chosen by the prefix of
 * a language code. Codes starting with hi, kn, mr, ta or te give Hindi, Kannada, Marathi, Tamil or
 * Telugu text; any other code gives English. The InstructionModel overloads read the route's
 * voiceLanguage and pass it to the String overloads.
 */
package com.ixtatix.maps.navigation.v5.utils

import androidx.annotation.Keep
import com.ixtatix.maps.navigation.ui.v5.instruction.InstructionModel

@Keep
object SpeechUtils {

    /**
     * The language comes from the route in progress. A null language falls back to English in the
     * overload.
     */
    fun getInstructionForArrival(instructionModel: InstructionModel): String {
        // The inner return@let only labels the lambda's result; let hands it back and the outer
        // return returns it.
        return instructionModel.let {
            return@let getInstructionForArrival((instructionModel.progress().route().voiceLanguage()))
        }
    }

    /**
     * Works like getInstructionForArrival, but returns the last-step phrase.
     */
    fun getInstructionForLastStep(instructionModel: InstructionModel): String {
        return instructionModel.let {
            getInstructionForLastStep((instructionModel.progress().route().voiceLanguage()))
        }
    }

    /**
     * Matching is by case-sensitive prefix, so "hi-IN" gives Hindi. Any other code, including
     * "en", gives English. A null or omitted argument falls back to "en".
     */
    fun getInstructionForArrival(languageCode: String? = "en"): String {
        (languageCode ?: "en").let {
            // An explicit null bypasses the default value, so the elvis above turns it into "en".
            // Checks run in order and are case-sensitive, so "HI" or "Hi-IN" give English.
            return@getInstructionForArrival when {
                it.startsWith("hi") -> {
                    "आप अपने गंतव्य स्थान पर आ गए हैं"
                }
                it.startsWith("kn") -> {
                    "ನೀವು ನಿಮ್ಮ ಗಮ್ಯಸ್ಥಾನವನ್ನು ತಲುಪಿದ್ದೀರಿ"
                }
                it.startsWith("mr") -> {
                    "तुम्ही तुमच्या इच्छित ठिकाणी पोहोचला आहात"
                }
                it.startsWith("ta") -> {
                    "நீங்கள் சேருமிடத்திற்கு வந்துவிட்டீர்கள்"
                }
                it.startsWith("te") -> {
                    "మీరు మీ గమ్యస్థానానికి చేరుకున్నారు"
                }
                else -> {
                    "You have arrived at your destination"
                }
            }
        }
    }

    fun getInstructionForLastStep(languageCode: String? = "en"): String {
        (languageCode ?: "en").let {
            // Uses the same prefixes as the arrival phrases. For example, "ta-IN" starts with "ta"
            // and returns the Tamil text.
            return@getInstructionForLastStep when {
                it.startsWith("hi") -> {
                    "आप अपने गंतव्य स्थान पर पहुंचने वाले हैंं"
                }
                it.startsWith("kn") -> {
                    "ನೀವು ನಿಮ್ಮ ಗಮ್ಯಸ್ಥಾನವನ್ನು ತಲುಪಲಿದ್ದೀರಿ"
                }

                it.startsWith("mr") -> {
                    "तुम्ही तुमच्या इच्छित ठिकाणी पोहोचणार आहात"
                }
                it.startsWith("ta") -> {
                    "நீங்கள் உங்கள் இடத்தை அடைய உள்ளீர்கள்"
                }
                it.startsWith("te") -> {
                    "మీరు మీ గమ్యస్థానానికి చేరుకోబోతున్నారు"
                }
                else -> {
                    "You are about to reach your destination"
                }
            }
        }
    }

}
