/*
 * Adds an impression-tracking contract to Container: binding single items and impression data, and
 * a string key per position, plus an optional ImpressionState.
 */
package com.lorvinor.garvoro.contracts

import androidx.lifecycle.LifecycleOwner
import com.lorvinor.garvoro.models.ContainerItem
import com.lorvinor.garvoro.models.ImpressionData

abstract class ContainerWithImpression(private val lifecycleOwner: LifecycleOwner, impression: ImpressionState? = null) : Container(lifecycleOwner) {

    // Initialised from the constructor argument.
    var impression: ImpressionState? = impression
        /**
         * Only this class can replace the state; subclasses can just read it.
         */
        private set

    class ImpressionState {}

    abstract fun bindItem(item: ContainerItem)

    abstract fun bindImpression(impressionData: ImpressionData)

    abstract fun getImpressionKey(position: Int): String
}
