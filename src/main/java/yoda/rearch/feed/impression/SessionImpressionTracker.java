/*
 * Process-wide singleton that keeps one list of tagged card ids and swaps in a fresh list whenever
 * a different session id is requested.
 */
package yoda.rearch.feed.impression;

import java.util.ArrayList;
import java.util.List;

import yoda.utils.ObjectsUtils;

/**
 * Singleton class that caches tagged cardIds for the current session
 */

public class SessionImpressionTracker {
    private List<String> taggedCards = new ArrayList<>();
    private String cachedSessionId;

    private SessionImpressionTracker(){};
    public static synchronized SessionImpressionTracker getInstance() {
        //Using volatile Double Checked locking
        if (instance == null) {
            synchronized (SessionImpressionTracker.class) {
                if (instance == null) {
                    instance = new SessionImpressionTracker();
                }
            }
        }
        return instance;
    }
    private static volatile SessionImpressionTracker instance;

    public List<String> getTaggedCards(String sessionId) {
        // The comparison ignores case; a null or empty cached id also forces a new list, while
        // callers still holding the old list keep that old list.
        if (ObjectsUtils.isEmpty(cachedSessionId) || !cachedSessionId.equalsIgnoreCase(sessionId)) {
            taggedCards = new ArrayList<>();
            cachedSessionId = sessionId;
        }
        return taggedCards;
    }

}
