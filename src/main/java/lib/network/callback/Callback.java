package lib.network.callback;

import com.ixtatix.network.ResponseListener;

/**
 * A network call's listener under the names the plugin screen uses: onResponse for an answer,
 * onFailure with the error body otherwise.
 */
public interface Callback<R, E> extends ResponseListener<R, E> {
    void onResponse(R response);

    @Override
    default void onSuccess(R successResponse) {
        onResponse(successResponse);
    }
}
