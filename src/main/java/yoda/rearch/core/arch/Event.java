package yoda.rearch.core.arch;

/**
 * A event to be used for one time events to be handled,or rather consumed.
 */
public class Event<T> {
    private T content;
    private boolean consumed = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * This method is for handling the cases where events needs to be consumed only once
     *
     * @return event by ensuring it isn't already consumed
     */
    public T getContentIfNotHandled() {
        // Only the first call returns the content and every later call returns null. With null
        // content, even the first call returns null.
        if (consumed) {
            return null;
        } else {
            consumed = true;
        }
        return content;
    }

    /**
     * Returns the content even after it has been consumed, without marking it consumed.
     */
    public T peekContent() {
        return content;
    }

    /**
     * The content, as peekContent gives it.
     */
    public T getContent() {
        return content;
    }
}
