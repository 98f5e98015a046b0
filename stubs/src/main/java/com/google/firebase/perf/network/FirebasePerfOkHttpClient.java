// Stand-in for FirebasePerfOkHttpClient of Firebase Performance Monitoring. The library times the
// OkHttp call; here the call is simply run.
package com.google.firebase.perf.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    @NonNull
    public static Response execute(@NonNull Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(@NonNull Call call, @NonNull Callback callback) {
        call.enqueue(callback);
    }
}
