/*
 * Flattens the models of every feed container into one list on each build, in the order
 * FeedSourceManager returns them. After each build it checks, on a posted message, whether the
 * inbox container has items and the list shows anything. The first time both hold, it logs a
 * home-feeds-rendered event. resetInboxRenderFlag lets the next build log it again.
 */
package yoda.rearch.core.rideservice.discovery;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import java.util.List;

import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalyticsKt;
import yoda.rearch.feed.contracts.EpoxyControllerWithImpression;
import yoda.rearch.feed.source.FeedSource;
import yoda.rearch.feed.source.FeedSourceManager;

public class DiscoveryController extends EpoxyControllerWithImpression {

    private final FeedSourceManager sourceManager;
    private final RecyclerView recyclerView;
    /**
     * May be null; then no inbox render check runs.
     */
    private final InboxCardContainer inboxContainer;
    /**
     * Guards the rendered event so it fires once between resets.
     */
    private boolean isInboxRendered = false;
    DiscoveryAnalyticsKt discoveryAnalyticsKt;

    public DiscoveryController(@NonNull FeedSourceManager sourceManager, @NonNull String screen, RecyclerView recyclerView, DiscoveryAnalyticsKt discoveryAnalyticsKt) {
        super("home", screen);
        this.sourceManager = sourceManager;
        this.recyclerView = recyclerView;
        this.inboxContainer = (InboxCardContainer) sourceManager.getContainer(FeedSource.INBOX);
        this.discoveryAnalyticsKt = discoveryAnalyticsKt;
    }

    /**
     * The check is posted to the RecyclerView instead of running inside buildModels. It does
     * nothing when there is no view or no layout manager.
     */
    private void checkIfInboxItemsRendered() {

        if (inboxContainer == null) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.post(() -> {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int inboxItemCount = inboxContainer.getItemCount();
                    int startIndexOfInbox = getStartIndexOfInboxContainer();
                    // Used only in the log line. For example, a start of 4 with 3 inbox items
                    // gives 6.
                    int endIndexOfInbox = startIndexOfInbox + inboxItemCount - 1;
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    DebugLogKt.logIfDogfood("launch_time_log", "tagFeedLoaded: DISCOVERY CONTAINER, lastVisibleItemPosition : " + lastVisibleItemPosition
                            + " , inboxItemCount : " + inboxItemCount + " , isInboxRendered : " + isInboxRendered + " , endIndexOfInbox : " + endIndexOfInbox);

                    // Fires when any row is visible and the inbox has items; it does not compare
                    // the visible position with the inbox range.
                    if (lastVisibleItemPosition >= 0 && inboxItemCount > 0 && !isInboxRendered) {
                        tagInboxRenderCompleteEvent();
                        isInboxRendered = true;
                        if (discoveryAnalyticsKt != null) {
                            discoveryAnalyticsKt.logHomeFeedsRendered();
                        }
                        DebugLogKt.logIfDogfood("launch_time_log", "tagFeedLoaded: DISCOVERY CONTAINER TAG");
                    }
                }
            });
        }
    }

    /**
     * Sums the item counts of the containers before the inbox; for example, containers of 2 and 5
     * items give 7. Returns -1 if there is no inbox container.
     */
    private int getStartIndexOfInboxContainer() {
        int currentIndex = 0;
        for (LifecycleEpoxyController container : sourceManager.getContainers()) {
            if (container instanceof InboxCardContainer) {
                return currentIndex;
            }
            currentIndex += container.getItemCount();
        }
        return -1;
    }

    private void tagInboxRenderCompleteEvent() {
    }

    @Override
    protected void buildModels() {
        // Counters are reset before the models are re-added, so each build starts from zero.
        resetCounters();
        for (LifecycleEpoxyController container : sourceManager.getContainers()) {
            addToListFromContainers(container.getModels());
        }
        checkIfInboxItemsRendered();
    }

    @Override
    @NonNull
    public List<LifecycleEpoxyController> getContainers() {
        return sourceManager.getContainers();
    }

    public void resetInboxRenderFlag() {
        isInboxRendered = false;
    }
}
