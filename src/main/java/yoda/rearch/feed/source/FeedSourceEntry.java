/*
 * Pairs a feed source with its card container in two public mutable fields set by the constructor.
 */
package yoda.rearch.feed.source;

import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;

public class FeedSourceEntry {

    public FeedSource source;
    public LifecycleEpoxyController container;


    public FeedSourceEntry(FeedSource source, LifecycleEpoxyController container) {
        this.source = source;
        this.container = container;
    }
}
