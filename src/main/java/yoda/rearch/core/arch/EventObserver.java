/*
 * Observes LiveData of Event values and hands each event's content to an EventHandler on first
 * delivery only. It calls onEmpty for consumed or null-content events and skips null events.
 */
package yoda.rearch.core.arch;

import androidx.lifecycle.Observer;

public class EventObserver<T> implements Observer<Event<T>> {
    private final EventHandler<T> handler;

    public EventObserver(EventHandler<T> handler) {
        this.handler = handler;
    }

    @Override
    public void onChanged(Event<T> tEvent) {
        if (tEvent != null) {
            T content = tEvent.getContentIfNotHandled();
            if (content != null) {
                handler.onEventUnhandledContent(content);
            }else {
                handler.onEmpty();
            }
        }
    }
}
