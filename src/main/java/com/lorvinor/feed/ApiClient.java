package com.lorvinor.feed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.feed.callback.listener.ResultListener;
import com.lorvinor.feed.model.ApiRequest;
import com.lorvinor.feed.model.ApiResult;
import com.lorvinor.feed.state.BoolListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs feed requests through the transport the host sets and hands the parsed items to the
 * request's listener on the main thread. Registered state listeners are told when a request starts
 * and ends. Without a transport a request ends at once with no items.
 */
public final class ApiClient {

    /**
     * Fetches the feed for the given query parameters; returns the JSON answer, or null on failure.
     * Called off the main thread.
     */
    public interface Transport {
        String fetch(Map<String, String> params) throws Exception;
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<BoolListener> STATE_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<ResultListener<?>> RESULT_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile Transport transport;

    private ApiClient() {
    }

    public static void setTransport(Transport feedTransport) {
        transport = feedTransport;
    }

    public static void register(BoolListener listener) {
        STATE_LISTENERS.add(listener);
    }

    /**
     * Drops a state or result listener; a request still running then delivers to nobody.
     */
    public static void unregister(Object listener) {
        STATE_LISTENERS.remove(listener);
        RESULT_LISTENERS.remove(listener);
    }

    public static <T> void execute(ApiRequest.Builder request, ResultListener<T> listener, Class<T> type) {
        final ApiRequest apiRequest = request.build();
        RESULT_LISTENERS.add(listener);
        notifyState(true);
        EXECUTOR.execute(() -> {
            ArrayList<ApiResult<T>> results = new ArrayList<>();
            Transport current = transport;
            if (current != null) {
                try {
                    String body = current.fetch(apiRequest.getParams());
                    if (body != null) {
                        results = parse(body, type);
                    }
                } catch (Exception ignored) {
                    // A failed fetch delivers no items.
                }
            }
            final ArrayList<ApiResult<T>> delivered = results;
            MAIN.post(() -> {
                notifyState(false);
                if (RESULT_LISTENERS.remove(listener)) {
                    listener.onResult(delivered);
                }
            });
        });
    }

    /**
     * Reads an array of items, either the whole answer or its "data" member. Each item is an
     * object with "id", "type" and "data"; an item without "data" is parsed whole.
     */
    private static <T> ArrayList<ApiResult<T>> parse(String body, Class<T> type) {
        ArrayList<ApiResult<T>> results = new ArrayList<>();
        JsonElement root = JsonParser.parseString(body);
        JsonArray items = null;
        if (root.isJsonArray()) {
            items = root.getAsJsonArray();
        } else if (root.isJsonObject() && root.getAsJsonObject().has("data")
                && root.getAsJsonObject().get("data").isJsonArray()) {
            items = root.getAsJsonObject().getAsJsonArray("data");
        }
        if (items == null) {
            return results;
        }
        Gson gson = new Gson();
        for (JsonElement element : items) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            String id = item.has("id") && !item.get("id").isJsonNull() ? item.get("id").getAsString() : null;
            String itemType = item.has("type") && !item.get("type").isJsonNull() ? item.get("type").getAsString() : null;
            JsonElement data = item.has("data") ? item.get("data") : item;
            results.add(new ApiResult<>(id, itemType, gson.fromJson(data, type)));
        }
        return results;
    }

    private static void notifyState(boolean loading) {
        for (BoolListener listener : STATE_LISTENERS) {
            listener.onChanged(loading);
        }
    }
}
