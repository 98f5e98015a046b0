package com.ixtatix.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

public interface NetworkRequest<R, E> {
	/**
	 * Like enqueue, but takes a ResponseCallback and a lifecycle owner argument.
	 */
	void enqueueWithLifecycle(@NonNull String url, @NonNull ResponseCallback<R, E> callback, @NonNull LifecycleOwner lifecycleOwner);

	void enqueue(@NonNull String url, @NonNull ResponseListener<R, E> callback);

	void cancel();

	boolean isCanceled();
}
