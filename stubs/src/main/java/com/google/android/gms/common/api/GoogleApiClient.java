// Stand-in for GoogleApiClient of Google Play services (play-services-base). No Play services app
// is bound here: the client keeps the APIs it was built with, connects at once and reports the
// connection to its callbacks on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    private final Context context;
    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = new ArrayList<>(builder.apis);
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public boolean hasConnectedApi(@NonNull Api<?> api) {
        return connected && apis.contains(api);
    }

    public void connect() {
        if (connected) {
            return;
        }
        // The client is marked connected before any callback runs and without binding a service,
        // so isConnecting never reports a pending connection as the library's client can.
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        });
    }

    @NonNull
    public ConnectionResult blockingConnect() {
        // This returns success at once, even on the main thread, where the library rejects a
        // blocking connect.
        connected = true;
        return ConnectionResult.RESULT_SUCCESS;
    }

    @NonNull
    public ConnectionResult blockingConnect(long timeout, @NonNull TimeUnit unit) {
        return blockingConnect();
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void registerConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
        // Unlike the library, which calls onConnected at once for a listener added to a connected
        // client, this only stores the listener.
        connectionCallbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
        connectionCallbacks.remove(listener);
    }

    public void registerConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
        // Failed listeners are stored, but this stub never calls them because no connection here
        // can fail.
        failedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    public void stopAutoManage(@NonNull FragmentActivity activity) {
        disconnect();
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean autoManage;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder(@NonNull Context context, @NonNull ConnectionCallbacks connectedListener,
                       @NonNull OnConnectionFailedListener connectionFailedListener) {
            this(context);
            connectionCallbacks.add(connectedListener);
            failedListeners.add(connectionFailedListener);
        }

        @NonNull
        public Builder addApi(@NonNull Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        @NonNull
        public <O extends Api.ApiOptions.HasOptions> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apis.add(api);
            return this;
        }

        @NonNull
        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        @NonNull
        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        @NonNull
        public Builder enableAutoManage(@NonNull FragmentActivity activity,
                                        @Nullable OnConnectionFailedListener unresolvedConnectionFailedListener) {
            autoManage = true;
            if (unresolvedConnectionFailedListener != null) {
                failedListeners.add(unresolvedConnectionFailedListener);
            }
            return this;
        }

        @NonNull
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            // Auto-manage connects once, at build, and ignores the activity's lifecycle, where the
            // library connects in onStart and disconnects in onStop.
            if (autoManage) {
                client.connect();
            }
            return client;
        }
    }
}
