package com.lorvinor.composeui.models.track

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InRideEngagementStore(
    val listener: InRideEngagementListener
) {

    private val mutableState = MutableStateFlow<InRideEngagementData?>(null)

    val state: StateFlow<InRideEngagementData?> = mutableState

    /**
     * Once a value exists, a null argument never resets state to null. It yields a copy with null
     * fields and false flags instead. Data equal to the current value emits nothing, because
     * StateFlow compares by equals.
     */
    fun updateData(data: InRideEngagementData?) {
        // With a current value, the new data is applied as a copy of it; otherwise it is set as is
        mutableState.value = mutableState.value?.copy(
            imgUrl = data?.imgUrl,
            header = data?.header,
            prompts = data?.prompts,
            cta = data?.cta,
            newScreensAvailable = data?.newScreensAvailable ?: false,
            errorMessage = data?.errorMessage,
            configStyles = data?.configStyles,
            isShimmerLoading = data?.isShimmerLoading ?: false,
            isRetryVisible = data?.isRetryVisible ?: false
        ) ?: data
    }
}
