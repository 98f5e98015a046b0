/*
 * Reports one outcome: a success value, or a throwable with an error value.
 */
package com.ixtatix.network;

public interface ResponseListener<R, E> {
	void onSuccess(R successResponse);

	void onFailure(Throwable throwable, E error);
}
