// Stand-in for OkHttpClientProvider of React Native: the shared OkHttp client of the network
// module, made by the factory set here or by default with a ReactCookieJarContainer.
package com.facebook.react.modules.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {

    @Nullable
    private static OkHttpClient client;
    @Nullable
    private static OkHttpClientFactory factory;

    private OkHttpClientProvider() {
    }

    public static synchronized void setOkHttpClientFactory(@Nullable OkHttpClientFactory newFactory) {
        factory = newFactory;
    }

    @NonNull
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    @NonNull
    public static synchronized OkHttpClient createClient() {
        if (factory != null) {
            return factory.createNewNetworkModuleClient();
        }
        return createClientBuilder().build();
    }

    @NonNull
    public static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .cookieJar(new ReactCookieJarContainer());
    }
}
