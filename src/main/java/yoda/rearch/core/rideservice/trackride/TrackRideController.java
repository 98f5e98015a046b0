/*
 * Feeds an Epoxy list with the models of every container the FeedSourceManager holds. buildModels
 * resets the base class counters first, then appends each container's models in the order
 * getContainers returns them.
 */
package yoda.rearch.core.rideservice.trackride;

import androidx.annotation.NonNull;

import java.util.List;

import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import yoda.rearch.feed.contracts.EpoxyControllerWithImpression;
import yoda.rearch.feed.source.FeedSourceManager;

public class TrackRideController extends EpoxyControllerWithImpression {

    private final FeedSourceManager feedSourceManager;

    public TrackRideController(FeedSourceManager feedManager, String source) {
        super("track ride", source);
        this.feedSourceManager = feedManager;
    }

    @Override
    protected void buildModels() {
        resetCounters();
        for (LifecycleEpoxyController controller: feedSourceManager.getContainers()) {
            addToListFromContainers(controller.getModels());
        }
    }

    @NonNull
    @Override
    public List<LifecycleEpoxyController> getContainers() {
        // Delegates to the manager, so buildModels and outside callers see the same container
        // list.
        return feedSourceManager.getContainers();
    }
}
