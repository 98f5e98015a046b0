/*
 * Builds the side-menu feed. Each model build resets the impression counters, then appends the
 * models of every container in the source manager, in list order. getContainers hands the base
 * class that same list.
 */
package yoda.electric.prebook

import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import yoda.rearch.feed.contracts.EpoxyControllerWithImpression
import yoda.rearch.feed.source.FeedSourceManager

class HamburgerFeedController(val sourceManager: FeedSourceManager,  sessionId: String) : EpoxyControllerWithImpression("side menu",sessionId) {
    override fun buildModels() {
        resetCounters()
        for (container in sourceManager.containers) {
            addToListFromContainers(container.getModels())
        }
    }

    override fun getContainers(): MutableList<LifecycleEpoxyController> {
        return sourceManager.containers
    }
}
