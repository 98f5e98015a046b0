/*
 * Derives the step distance text, image type, text instruction and voice instruction for the
 * current step of a NavigationModel, once during construction, and exposes them through getters.
 * Nothing beyond the defaults is set unless step distance is available. When it is, the step index
 * picks either the last-step path or the maneuver path. Skipped paths leave empty strings and a
 * null voice instruction.
 */
package com.ixtatix.maps.navigation.ui.v5.instruction

import androidx.annotation.Keep
import com.mapbox.api.directions.v5.models.StepManeuver
import com.ixtatix.maps.navigation.v5.utils.SpeechUtils
import com.ixtatix.maps.navigation.v5.voiceinstructions.VoiceInstruction
import com.ixtatix.maps.navigation.v5.voiceinstructions.VoiceInstructionBuilder

@Keep
class CurrentInstructionModel(val model: NavigationModel) {

    private var imageType = ""
    private var currentStepDistanceRemaining = ""
    private var textInstruction = ""
    private var voiceInstruction: VoiceInstruction? = null
    /**
     * Worked example: with j() of size 5, stepIndex 3 takes the last-step path and any other index
     * takes the maneuver path; a null n() skips the maneuver path.
     */
    init {
        val currentLegProgress = model.routeProgress().legProgress()
        val currentStep = currentLegProgress.currentStep()
        val maneuverUpComing = currentStep?.n()
        if (model.routeProgress().isStepDistanceAvailable()) {
            // Assigned first because findStepInstruction splits this string into a number and a
            // unit.
            currentStepDistanceRemaining = model.retrieveOlaMapStepDistanceRemaining()
            model.routeProgress().currentRoute().j()?.let {
                val totalStepCount = it.size
                if (totalStepCount >= 2) {
                    // The second-to-last step gets the arrival instruction
                    if (totalStepCount - 2 == currentLegProgress.stepIndex()) {
                        findLastStepInstruction(model)
                    } else if (maneuverUpComing != null) {
                        findStepInstruction(maneuverUpComing)
                    }
                }
            }
        }
    }

    /**
     * Builds through buildInstruction with three null arguments, passing the last-step text and
     * "last-steps" as the type.
     */
    private fun findLastStepInstruction(model: NavigationModel) {
        imageType = "last-steps"
        textInstruction = SpeechUtils.getInstructionForLastStep(model)
        voiceInstruction = VoiceInstructionBuilder.buildInstruction(textInstruction,
            imageType, null, null, null,
            model.routeProgress().currentRoute().j(),
            model.routeProgress().routeInfo().languageCode())
    }

    private fun findStepInstruction(maneuverUpComing: StepManeuver) {
        maneuverUpComing.f()?.let { textInstruction = it }
        // A null type becomes the text "null" here; the build below is then skipped.
        imageType = "${maneuverUpComing.type()}"
        var distanceText = ""
        var distanceUnit = ""
        // Example: "1.2 km" gives 1.2 and kilometers; "300 m", or any unit other than km, gives
        // meters; text without a space leaves both empty.
        if (currentStepDistanceRemaining.split(" ").size > 1) {
            distanceText = currentStepDistanceRemaining.split(" ")[0]
            distanceUnit = if (currentStepDistanceRemaining.split(" ")[1] == "km")
                "kilometers" else "meters"
        }

        val maneuverType = maneuverUpComing.type()
        if (maneuverType != null)
            voiceInstruction = VoiceInstructionBuilder.buildVoiceInstruction(textInstruction,
                maneuverType, model.routeProgress().legProgress().currentStep()?.u(), distanceText, distanceUnit,
                model.routeProgress().currentRoute().j(),
                model.routeProgress().routeInfo().languageCode())
    }

    override fun toString(): String {
        return "CurrentInstructionModel(imageType='$imageType', currentStepDistanceRemaining='$currentStepDistanceRemaining', textInstruction='$textInstruction', voiceInstruction=$voiceInstruction)"
    }

    fun getDistance() = currentStepDistanceRemaining

    fun getImageType() = imageType

    fun getTextInstruction() = textInstruction

    fun getVoiceInstruction() = voiceInstruction
}
