/*
 * Holds the inbox messages in one process-wide instance, locked on itself. getMessages filters and
 * sorts a fresh list on each call, so changing the returned list leaves the stored one as it is.
 */
package notification.inbox.core.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages of the app's inbox, kept for the process. getMessages gives those still valid,
 * newest first.
 */
public final class InboxStore {

    private static final InboxStore INSTANCE = new InboxStore();

    private final List<InboxMessage> messages = new ArrayList<>();

    private InboxStore() {
    }

    public static InboxStore getInstance() {
        return INSTANCE;
    }

    public synchronized List<InboxMessage> getMessages() {
        long now = System.currentTimeMillis();
        List<InboxMessage> valid = new ArrayList<>();
        for (InboxMessage message : messages) {
            // A message with validTo equal to now is already dropped.
            if (message.validTo == 0 || message.validTo > now) {
                valid.add(message);
            }
        }
        // Newest first; equal times keep their stored order since the sort is stable.
        Collections.sort(valid, (a, b) -> Long.compare(b.createdAt, a.createdAt));
        return valid;
    }
}
