package yoda.rearch.core.arch;

public interface EventHandler<T> {
    void onEventUnhandledContent(T t);

    /**
     * Called for consumed or null content. The default does nothing, so overriding is optional.
     */
    default void onEmpty() {
        //Not needed by subclasses necessarily
    }
}
