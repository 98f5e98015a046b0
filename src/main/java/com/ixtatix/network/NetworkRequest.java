/*
 * Request contract with success type R and error type E. A URL is sent with a listener, optionally
 * bound to a LifecycleOwner, and the request can be cancelled and queried.
 */
package com.ixtatix.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

public interface NetworkRequest<R, E> {
	void enqueueWithLifecycle(@NonNull String url, @NonNull ResponseCallback<R, E> callback, @NonNull LifecycleOwner lifecycleOwner);

	void enqueue(@NonNull String url, @NonNull ResponseListener<R, E> callback);

	/**
	 * The name the repositories call: the same as enqueue.
	 */
	default void execute(@NonNull String url, @NonNull ResponseListener<R, E> callback) {
		enqueue(url, callback);
	}

	void cancel();

	boolean isCanceled();
}
