// Stand-in for FirebasePerfUrlConnection of Firebase Performance Monitoring. The library wraps a
// connection to time it; nothing is measured here, so the connection is handed back as it is.
package com.google.firebase.perf.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    @NonNull
    public static Object instrument(@NonNull Object connection) throws IOException {
        return connection;
    }

    @NonNull
    public static InputStream openStream(@NonNull URL url) throws IOException {
        return url.openStream();
    }

    @NonNull
    public static Object getContent(@NonNull URL url) throws IOException {
        return url.getContent();
    }
}
