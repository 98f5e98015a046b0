package com.lorvinor.garvoro.contracts

import androidx.lifecycle.LifecycleOwner
import com.lorvinor.garvoro.models.RenderedCardData
import com.lorvinor.garvoro.models.VisibleCardData

/**
 * Adds card visibility, render and title hooks to the lifecycle-bound controller.
 */
abstract class FeedController(
    private val lifecycleOwner: LifecycleOwner,
    options: FeedOptions? = null
) : LifecycleEpoxyController(lifecycleOwner) {

    // The passed options are not kept; no options are exposed.
    fun getOptions(): FeedOptions? {
        return null
    }
    /**
     * Receives the card id, position, feed source and session.
     */
    abstract fun onCardVisible(cardData: VisibleCardData)
    abstract fun onCardRendered(cardData: RenderedCardData)
    abstract fun getCardTitle(position: Int): String?


    /**
     * notifyVisibleAlways asks for an impression each time the container shows, not only the first time.
     */
    class FeedOptions(private val notifyVisibleAlways: Boolean = false) {
        fun shouldNotifyVisibleAlways(): Boolean = notifyVisibleAlways
    }
}
