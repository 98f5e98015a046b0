/*
 * Lets Retrofit service methods return NetworkRequest<R, E>, an object that registers its call in
 * a shared RetrofitQueue, enqueues it and reports the result to a ResponseListener on the main
 * thread. The factory picks the success and error types from the return type. OlaCallAdapter wraps
 * each Call, and OlaCallback removes finished calls from the queue and sorts outcomes into
 * success, invalid Validatable body, HTTP error with an optional typed error body, network failure
 * and cancellation, logging the failures. LifecycleBoundCallback ties delivery to a LifecycleOwner
 * and cancels the call on destroy. A call is added to the queue before Retrofit enqueues it.
 */
package com.lorvinor.customer.network;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.ixtatix.network.ResponseListener;
import com.lorvinor.annotations.Validatable;
import com.lorvinor.customer.app.NetworkAnalytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.exceptions.AuthRefreshCancelException;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import yoda.rearch.models.log.NonFatalTag;
import yoda.utils.ObjectsUtils;
import yoda.utils.network.NetworkPathFilter;
import yoda.utils.network.NetworkUtils;

import quanolor.utils.MainThread;
import quanolor.utils.Preconditions;

/**
 * creates rest api call handling the scenarios for exception,success and failure
 */

public class OlaCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Shared registry of in-flight calls: entries are added on enqueue and removed on cancel,
     * failure or response.
     */
    private final RetrofitQueue queue;

    private OlaCallAdapterFactory(RetrofitQueue queue) {
        this.queue = queue;
    }

    /**
     * Package-visible access to the empty body used when a consumed error body is replaced.
     */
    static ResponseBody emptyErrorBody() {
        return createEmptyResponseBody();
    }

    public static OlaCallAdapterFactory create(RetrofitQueue queue) {
        return new OlaCallAdapterFactory(queue);
    }

    /**
     * Body with length 0, no content type and a null source; it replaces the original error body
     * after the error converter has read it, so the HttpException given to listeners does not hold
     * the consumed stream.
     */
    private static ResponseBody createEmptyResponseBody() {
        return new ResponseBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public BufferedSource source() {
                return null;
            }
        };
    }


    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType,
                                 @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        // Returning null tells Retrofit that this factory does not handle the return type, so
        // other factories are tried.
        if (getRawType(returnType) != NetworkRequest.class) {
            return null;
        }

        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("OlaCall return type must be parameterized as OlaCall<Foo> "
                    + "or OlaCall<? extends Foo>");
        }

        ParameterizedType parameterizedType = (ParameterizedType) returnType;
        // Type argument 0 is the success body type and argument 1 is the error body type; taking
        // upper bounds lets NetworkRequest<? extends Foo, Bar> resolve to Foo.
        Type responseType = getParameterUpperBound(0, parameterizedType);
        Type errorBodyType = getParameterUpperBound(1, parameterizedType);

        if (getRawType(responseType) == Response.class
                || getRawType(errorBodyType) == Response.class) {
            throw new IllegalStateException("Parameterized type Response is not allowed.");
        }

        // A Void error type means no converter: for NetworkRequest<Foo, Void>, HTTP errors reach
        // the listener with a null error body and the original error response inside the
        // HttpException.
        return errorBodyType == Void.class ? new OlaCallAdapter<>(responseType,
                null, queue) : new OlaCallAdapter<>(responseType, new ErrorBodyConverter<>(errorBodyType, retrofit, annotations), queue);

    }

    private static final class OlaCallAdapter<R, E> implements CallAdapter<R, NetworkRequest<R, E>> {
        private final Type type;
        private final ErrorBodyConverter<E> errorConverter;
        private final RetrofitQueue queue;

        OlaCallAdapter(Type type, ErrorBodyConverter<E> errorConverter, RetrofitQueue queue) {
            this.type = type;
            this.errorConverter = errorConverter;
            this.queue = queue;
        }

        @Override
        public Type responseType() {
            return type;
        }

        @Override
        public NetworkRequest<R, E> adapt(@NonNull Call<R> call) {

            return new NetworkRequest<R, E>() {

                // The call is registered in the queue before Retrofit enqueues it, so that removal
                // in OlaCallback can find it even if the result arrives quickly.
                private void enqueueCall(@NonNull String id, ResponseListener<R, E> listener) {
                    queue.enqueue(id, call);
                    call.enqueue(new OlaCallback<>(errorConverter, queue, listener));
                }

                @Override
                public void enqueueWithLifecycle(@NonNull String id, @NonNull ResponseCallback<R, E> listener,
                                                 @NonNull LifecycleOwner owner) {
                    Preconditions.checkNotNull(id);
                    Preconditions.checkNotNull(owner);
                    Preconditions.checkNotNull(listener);

                    Lifecycle lifecycle = owner.getLifecycle();
                    // A destroyed owner will not report onDestroy again, so the request is dropped
                    // without registering anything and the listener gets no callback at all.
                    if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                    // The wrapper receives this NetworkRequest so it can cancel the call when the
                    // owner is destroyed or a result arrives.
                    enqueueCall(id, new OlaCallAdapterFactory.LifecycleBoundCallback<>(listener, lifecycle, this));
                }

                @Override
                public void enqueue(@NonNull String id, @NonNull ResponseListener<R, E> callBack) {
                    Preconditions.checkNotNull(id);
                    Preconditions.checkNotNull(callBack);
                    enqueueCall(id, callBack);

                }

                @Override
                public void cancel() {
                    // The call is removed from the queue before cancelling, so the queue no longer
                    // lists it when Retrofit reports the cancellation through onFailure.
                    queue.remove(call);
                    call.cancel();
                }

                @Override
                public boolean isCanceled() {
                    return call.isCanceled();
                }


            };
        }
    }

    private static class ErrorBodyConverter<E> {

        private final Type type;
        private final Retrofit retrofit;
        private final Annotation[] annotations;

        ErrorBodyConverter(@NonNull Type type, @NonNull Retrofit retrofit,
                           Annotation[] annotations) {

            this.type = type;
            this.retrofit = retrofit;
            // A null annotation array is replaced by an empty one before it is handed to
            // Retrofit's converter lookup.
            this.annotations = annotations == null ? new Annotation[0] : annotations;
        }

        /**
         * Looks up a converter for the error type on each call; a null body or any conversion
         * exception yields null, and the exception is logged.
         */
        E convertErrorBody(ResponseBody errorBody) {
            try {
                if (errorBody != null) {
                    Converter<ResponseBody, E> converter = retrofit
                            .responseBodyConverter(type, annotations);
                    return converter.convert(errorBody);
                }
                return null;
            } catch (Exception e) {
                OLog.logException(e, "error in convert: ");
                return null;
            }
        }
    }

    static class OlaCallback<R, E> implements Callback<R> {

        private final ErrorBodyConverter<E> errorConverter;
        private final RetrofitQueue queue;
        private final ResponseListener<R, E> callback;

        OlaCallback(ErrorBodyConverter<E> errorConverter, RetrofitQueue queue,
                    @NonNull ResponseListener<R, E> callback) {
            this.errorConverter = errorConverter;
            this.queue = queue;
            this.callback = callback;

        }

        /**
         * Turns a successful but invalid body into the error type by a Gson round trip to JSON and
         * back; without an error converter, or with a null body, the result is null.
         */
        private E convertBody(R body) {
            if (body != null && errorConverter != null) {
                Gson gson = new Gson();
                return gson.fromJson(gson.toJson(body), errorConverter.type);
            }
            return null;
        }

        private void onAuthRefreshCancelled(Throwable t) {
            callback.onFailure(new AuthRefreshCancelException(t), null);
        }

        private void notifyFailure(Throwable t) {
            callback.onFailure(t, null);
        }

        private void handleResponse(Response<R> response, Call<R> call) {
            // A 2xx body that implements Validatable must also pass isValid to count as success;
            // bodies of other types, including null, go to onSuccess unchecked.
            if (response.isSuccessful()) {
                R body = response.body();
                if (body instanceof Validatable) {
                    if (((Validatable) body).isValid()) {
                        callback.onSuccess(body);
                    } else {
                        logNetworkEvent(NonFatalTag.NF_TAB_API_VALIDATION_ERROR, new InvalidResponse(response),
                                call.request().url().encodedPath());
                        callback.onFailure(new InvalidResponse(response), convertBody(response.body()));
                    }
                } else {
                    callback.onSuccess(body);
                }
            } else {
                E errorBody = null;
                Response<R> errorResponse = response;
                if (errorConverter != null) {
                    // The raw error body is consumed by convertErrorBody, so the exception is
                    // built on an empty body over the same raw response; without a converter the
                    // original response is kept, body and all.
                    errorResponse = Response.error(emptyErrorBody(), response.raw());
                    errorBody = errorConverter.convertErrorBody(response.errorBody());
                }
                logNetworkEvent(NonFatalTag.NF_TAB_API_FAILURE_ERROR, new HttpException(errorResponse),
                        call.request().url().encodedPath());
                callback.onFailure(new HttpException(errorResponse), errorBody);
            }
        }
        private void logNetworkEvent(NonFatalTag tag, Throwable t, String path) {
            FirebaseCrashlytics crahlytics =  FirebaseCrashlytics.getInstance();
            // Network type and request path are set as Crashlytics custom keys before the
            // non-fatal is logged, so the report carries them.
            crahlytics.setCustomKey("NETWORK_TYPE", NetworkUtils.getNetworkType());
            crahlytics.setCustomKey("URL", path);
            OLog.logNonFatal(tag, new Exception(t), t.getMessage());
        }

        /**
         * Host, path and message default to "NA" when missing; the failure is reported only if the
         * path passes NetworkPathFilter and HTTP event logging is enabled.
         */
        private void trackFailure(Call<R> call, Throwable t, RetrofitQueue.QueuedCall queuedCall) {
            String baseUrl = "NA";
            String endUrl = "NA";
            String errorReason = "NA";

            if (call.request() != null && ObjectsUtils.isNonNull(call.request().url())) {
                baseUrl = call.request().url().host();
                endUrl = call.request().url().encodedPath();
            }

            if (t != null && ObjectsUtils.isNotEmpty(t.getMessage())) {
                errorReason = t.getMessage();
            }
            if (NetworkPathFilter.isAllowedPath(endUrl) && LoggingInterceptor.isHttpEventLogsEnabled()) {
                NetworkAnalytics.reportHttpApiFailure(endUrl, errorReason, baseUrl);
            }
        }

        @Override
        public void onFailure(@NonNull Call<R> call, @NonNull Throwable t) {

            // Removal comes first, so the queued entry and its status are available to decide how
            // a cancellation is reported.
            RetrofitQueue.QueuedCall queuedCall = queue.remove(call);
            trackFailure(call,t,queuedCall);

            if (call.isCanceled()) {
                OLog.debug(call.request().url() + " was cancelled.");

                // Only a cancelled call whose queued entry has status 1 reaches the listener,
                // wrapped in AuthRefreshCancelException; other cancellations are logged at debug
                // level and the listener is not called.
                if (queuedCall != null && queuedCall.getStatus() == 1) {
                    logNetworkEvent(NonFatalTag.NF_TAB_API_CANCEL_ERROR, t, call.request().url().encodedPath());
                    MainThread.post(() -> onAuthRefreshCancelled(t));
                }

            } else {
                logNetworkEvent(NonFatalTag.NF_TAB_API_NETWORK_ERROR, t, call.request().url().encodedPath());
                // Network errors reach the listener on the main thread with a null error body.
                MainThread.post(() -> notifyFailure(t));
            }
        }

        @Override
        public void onResponse(@NonNull Call<R> call, @NonNull Response<R> response) {
            // Handling is posted to the main thread, while the queue entry is removed at once on
            // the callback thread. A call cancelled before its turn there is not handed on.
            MainThread.post(() -> {
                if (!call.isCanceled()) handleResponse(response, call);
            });
            queue.remove(call);
        }

    }

    /**
     * Delivers a result to the listener at most once. The first result, or destruction of the
     * lifecycle, cancels the request and unsubscribes. onSuccess/onFailure always get the result;
     * the onSuccessHandled/onFailureHandled hooks get it too while the lifecycle is RESUMED.
     */
    static class LifecycleBoundCallback<R, E> implements ResponseListener<R, E>, DefaultLifecycleObserver {
        Lifecycle lifecycle;
        ResponseCallback<R, E> listener;
        /**
         * The NetworkRequest that created this wrapper; unsubscribe cancels it.
         */
        NetworkRequest<R, E> adapterCall;

        LifecycleBoundCallback(@NonNull ResponseCallback<R, E> listener, @NonNull Lifecycle lifecycle,
                               NetworkRequest<R, E> adapter) {
            this.lifecycle = lifecycle;
            this.listener = listener;
            this.adapterCall = adapter;

            // Registering in the constructor lets onDestroy cancel the call at any point while it
            // is in flight.
            lifecycle.addObserver(this);
        }


        private void dispatchSuccess(R response) {
            listener.onSuccess(response);
            // Example: a result arriving while the owner is STARTED but not resumed reaches
            // onSuccess only; if the owner is RESUMED, it also reaches onSuccessHandled.
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                listener.onSuccessHandled(response);
            }
        }

        private void dispatchError(Throwable t, E errorBody) {
            listener.onFailure(t, errorBody);
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                listener.onFailureHandled(t, errorBody);
            }
        }


        private void unsubscribe() {
            // Cancel also removes the call from the queue, and removing the observer stops a later
            // onDestroy from cancelling it again.
            adapterCall.cancel();
            lifecycle.removeObserver(this);
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            unsubscribe();
        }

        @Override
        public void onSuccess(R response) {
            // Unsubscribing runs before the listener, so the request is already cancelled and
            // detached by the time onSuccess is called.
            unsubscribe();
            dispatchSuccess(response);
        }

        @Override
        public void onFailure(Throwable throwable, E cancellationData) {
            // The error body argument is whatever OlaCallback produced: a converted error body, a
            // converted invalid body or null.
            unsubscribe();
            dispatchError(throwable, cancellationData);
        }
    }

}
