package com.ixtatix.maps.navigation.v5.voiceinstructions

import com.mapbox.api.directions.v5.models.LegStep
import com.ixtatix.maps.navigation.v5.utils.SpeechUtils

object VoiceInstructionBuilder {
    
    /**
     * Gets the arrival message from the "arrive" step, or the localized arrival instruction if there is none
     */
    fun getArrivalMessage(steps: List<LegStep>?, language: String = "en"): String {
        // The first step whose maneuver type is "arrive" wins; a null list or one without such a
        // step falls back to the localized text.
        steps?.forEach { step ->
            if (step.maneuver().type() == "arrive") {
                // A null instruction on that step falls back to the English default, not the
                // localized text.
                return step.maneuver().instruction()
                    ?: "You have arrived at your destination"
            }
        }
        return SpeechUtils.getInstructionForArrival(language)
    }

    /**
     * Builds a VoiceInstruction from various data sources
     * 
     * @param instructionMessage The instruction text
     * @param type The type of instruction (e.g., "last-steps")
     * @param readableManeuver The readable maneuver instruction
     * @param distance The distance value for the maneuver
     * @param distanceUnitAudible The unit of distance (e.g., "meters")
     * @param steps List of steps for arrival message (optional)
     * @param language The language code for localization (default: "en")
     * @return VoiceInstruction object with formatted messages
     */
    fun buildVoiceInstruction(
        instructionMessage: String,
        type: String,
        readableManeuver: String? = "",
        distance: String = "",
        distanceUnitAudible: String = "meters",
        steps: List<LegStep>? = null,
        language: String = "en"
    ): VoiceInstruction {

        // For "last-steps", distance and readableManeuver are ignored: the localized last-step
        // text is the long message and instructionMessage is spoken both before and at the turn.
        if(type == "last-steps") {
            val lastLeg =  SpeechUtils.getInstructionForLastStep(language)
            return VoiceInstruction(
                longTurnMessage = lastLeg,
                beforeTurnMessage = instructionMessage,
                atTurnMessage = instructionMessage,
                arrivedMessage = getArrivalMessage(steps, language)
            )
        }

        // With no distance, the long and before-turn messages are both empty, but atTurnMessage is
        // still set below.
        val (longTurnMessage, beforeTurnMessage) = if (distance.isEmpty()) {
            Pair("", "")
        } else {
            when {
                // Languages match by prefix, so "hi-IN" picks Hindi. The unit is spoken exactly as
                // passed, so distance "200" with unit "meters" gives "200 meters में
                // <instruction>".
                language.startsWith("hi") -> {
                    Pair(
                        "$distance $distanceUnitAudible में $instructionMessage",
                        "$distance $distanceUnitAudible में  ${readableManeuver ?: ""}"
                    )
                }

                language.startsWith("kn") -> {
                    Pair(
                        "$distance $distanceUnitAudible ನಲ್ಲಿ  $instructionMessage",
                        "$distance $distanceUnitAudible ನಲ್ಲಿ  ${readableManeuver ?: ""}"
                    )
                }

                language.startsWith("mr") -> {
                    Pair(
                        "$distance $distanceUnitAudible मध्ये  $instructionMessage",
                        "$distance $distanceUnitAudible मध्ये  ${readableManeuver ?: ""}"
                    )
                }

                language.startsWith("ta") -> {
                    Pair(
                        "$distance $distanceUnitAudible இல்  $instructionMessage",
                        "$distance $distanceUnitAudible இல்  ${readableManeuver ?: ""}"
                    )
                }

                language.startsWith("te") -> {
                    Pair(
                        "$distance $distanceUnitAudible లో  $instructionMessage",
                        "$distance $distanceUnitAudible లో  ${readableManeuver ?: ""}"
                    )
                }

                else -> {
                    // For example, "in 200 meters Turn left" for the long message. The before-turn
                    // message has no "in" and uses readableManeuver, and a null readableManeuver
                    // becomes empty text.
                    Pair(
                        "in $distance $distanceUnitAudible $instructionMessage",
                        " $distance $distanceUnitAudible ${readableManeuver ?: ""}"
                    )
                }
            }
        }

        // building the voice instruction
        val voiceInstruction = VoiceInstruction(
                longTurnMessage = longTurnMessage,
                beforeTurnMessage = beforeTurnMessage,
                atTurnMessage = readableManeuver ?: "",
                arrivedMessage = getArrivalMessage(steps, language)
        )
        return voiceInstruction
    }
}
