// Stand-in for OkHttpClientFactory of React Native: makes the OkHttp client of the network module.
package com.facebook.react.modules.network;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

public interface OkHttpClientFactory {
    @NonNull
    OkHttpClient createNewNetworkModuleClient();
}
