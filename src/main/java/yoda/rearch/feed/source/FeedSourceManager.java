/*
 * Keeps an ordered registry of card containers tagged with a feed source, allowing several entries
 * per source, and exposes them by source, as a container list or as raw entries.
 */
package yoda.rearch.feed.source;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.garvoro.contracts.ContractListener;
import com.lorvinor.garvoro.contracts.LifecycleEpoxyController;

import java.util.ArrayList;
import java.util.List;

public class FeedSourceManager {

    private ArrayList<FeedSourceEntry> entries = new ArrayList<>();
    private final ContractListener contractSource;

    public FeedSourceManager(ContractListener inn) {
        contractSource = inn;
    }

    /**
     * Appends without checking for duplicates, so registration order is the order getContainers
     * returns.
     */
    public void addContainer(FeedSource source, LifecycleEpoxyController container) {
        FeedSourceEntry entry = new FeedSourceEntry(source, container);
        entries.add(entry);
    }

    /**
     * Gets the first card container registered for the source passed, or null
     */
    public LifecycleEpoxyController getContainer(FeedSource source) {
        LifecycleEpoxyController container = null;
        for (FeedSourceEntry entry : entries) {
            if (entry.source == source) {
                container = entry.container;
                break;
            }
        }
        return container;
    }

    /**
     * Gets all non-null card containers in a list
     */
    public List<LifecycleEpoxyController> getContainers() {
        // Null containers are logged and skipped, so list indexes can differ from entry indexes.
        List<LifecycleEpoxyController> containersList = new ArrayList<>();
        for (FeedSourceEntry entry : entries) {
            LifecycleEpoxyController container = entry.container;
            if (container == null) {
                OLog.j(new IllegalArgumentException(" source manager line 60 container is null"), "container is null");
                continue;
            }
            containersList.add(container);
        }
        return containersList;
    }

    /**
     * Returns the internal list itself, so changes by the caller alter the registry.
     */
    public List<FeedSourceEntry> getEntries() {
        return entries;
    }
}
