package com.lorvinor.batcher;

import com.lorvinor.customer.app.OLog;
import com.lorvinor.network.RequestResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What OffTimeService asks of the batcher: it sends one stored request on the task's own thread
 * and hands the outcome to {@link Batcher}, which keeps the stored rows.
 */
public enum RequestBatcher {
    INSTANCE;

    private static final int TIMEOUT_MS = 30000;

    /** Requests left half-sent go back to new, so the next flush sends them again. */
    public void resetTasks() {
        if (Batcher.INSTANCE.isReady()) {
            Batcher.INSTANCE.resetAll();
        }
    }

    /** Sends what is stored, in the long flush window. */
    public void scheduleTasks() {
        if (Batcher.INSTANCE.isReady()) {
            Batcher.INSTANCE.flushAllRequests(true);
        }
    }

    /** True once the batcher is set up, so its stored rows can take the outcome. */
    public boolean canSendRequests() {
        return Batcher.INSTANCE.isReady();
    }

    /** Sends the request and waits for the answer; any 2xx counts as taken. */
    public RequestResult sendRequest(String method, String url, byte[] data, String requestId, boolean compressed) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method == null ? "POST" : method.toUpperCase());
            connection.setRequestProperty("Content-Type", "application/json");
            if (compressed) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            if (data != null && data.length > 0 && !"GET".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            return new RequestResult(requestId, code >= 200 && code < 300);
        } catch (IOException | RuntimeException e) {
            OLog.error("batched request " + requestId + " failed: " + e);
            return new RequestResult(requestId, false);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The stored rows of the request are deleted on success and marked failed otherwise; a request
     * with no id has no rows. */
    public void onRequestComplete(String requestId, boolean success) {
        if (requestId == null || !Batcher.INSTANCE.isReady()) {
            return;
        }
        Batcher.INSTANCE.onResponse(requestId, success, false, null);
    }
}
