/*
 * Wraps the outcome of an asynchronous load as a state string (LOADING, SUCCESS, CACHED or
 * FAILURE) with optional data or error, built through the four static factories. Only SUCCESS and
 * CACHED carry data, and only FAILURE carries an error. wasLoaded is a public mutable flag, false
 * at creation, that nothing here sets.
 */
package yoda.rearch.core.arch;

import androidx.annotation.NonNull;

/**
 * Generic class for representing outcome of an async event
 */
public class Resource<R, E> {
    public boolean wasLoaded = false;
    @NonNull
    public final String state;
    private R data;
    private E error;


    protected Resource(@NonNull String state, R data, E error) {
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public static <R, E> Resource<R, E> cached(@NonNull R data) {
        return new Resource<>("CACHED", data, null);
    }

    public static <R, E> Resource<R, E> failure(E error) {
        return new Resource<>("FAILURE", null, error);
    }

    public static <R, E> Resource<R, E> loading() {
        return new Resource<>("LOADING", null, null);
    }

    public static <R, E> Resource<R, E> success(@NonNull R data) {
        return new Resource<>("SUCCESS", data, null);
    }

    public E getError() {
        return error;
    }

    public R getData() {
        return data;
    }
}
