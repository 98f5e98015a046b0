/*
 * Wraps a value so it is delivered once. The first getContentIfNotHandled returns it and marks it
 * emitted, and later calls return null.
 */
package com.lorvinor.olamoneyrest.models;

public class OneTimeEvent<T> {

    private T mContent;

    private boolean mIsEventEmitted;

    public OneTimeEvent(T content) {
        mContent = content;
    }

    /**
     * Returns null once the event is emitted, but unlike getContentIfNotHandled it never marks the
     * event emitted itself.
     */
    public T getContent() {
        return mIsEventEmitted ? null : mContent;
    }

    public T peekContent() {
        return mContent;
    }

    public T getContentIfNotHandled() {
        if (mIsEventEmitted) {
            return null;
        } else {
            mIsEventEmitted = true;
            return mContent;
        }
    }
}
