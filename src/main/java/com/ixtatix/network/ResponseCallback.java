/*
 * Adds two optional hooks, onSuccessHandled and onFailureHandled, whose default bodies do nothing.
 */
package com.ixtatix.network;

public interface ResponseCallback<R, E> extends ResponseListener<R, E> {
	@Override
	void onSuccess(R successResponse);

	@Override
	void onFailure(Throwable throwable, E error);

	default void onSuccessHandled(R successResponse) {
	}

	default void onFailureHandled(Throwable throwable, E error) {
	}
}
