/*
 * Builds the referral gamification feed by adding the Epoxy models of every container in the
 * source manager, in list order, on each build.
 */
package yoda.ui.referral

import com.lorvinor.garvoro.contracts.LifecycleEpoxyController
import yoda.rearch.feed.contracts.EpoxyControllerWithImpression
import yoda.rearch.feed.source.FeedSourceManager

class ReferralGamificationController(val sourceManager: FeedSourceManager, sessionId: String) : EpoxyControllerWithImpression("referral gamification",sessionId) {

    override fun buildModels() {
        resetCounters()

        for (container in sourceManager.containers) {
            addToListFromContainers(container.getModels())
        }
    }

    /**
     * Returns the manager's own list, the same one that buildModels iterates.
     */
    override fun getContainers(): MutableList<LifecycleEpoxyController> {
        return sourceManager.containers
    }

}
