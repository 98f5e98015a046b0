package lib.plugin.locator;

/**
 * Hands a plugin the objects of its host by type (the host's view models).
 */
public interface Resolver {
    <T> T get(Class<T> type);
}
