package in.dortarix.services;

import androidx.fragment.app.FragmentActivity;

import in.dortarix.hypersdk.data.DortarixResponseHandler;
import in.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the payment SDK. Its payment service can't be reached from here, so initiate answers
 * an initiate_result with error true and the SDK stays uninitialised; a process call answers a
 * failed process_result.
 */
public class HyperServices {
    private static final String UNAVAILABLE = "payment service unavailable";

    private final FragmentActivity activity;
    private HyperPaymentsCallbackAdapter callback;
    private boolean initialised;
    private final DortarixResponseHandler handler = new DortarixResponseHandler() { };

    public HyperServices(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Warms the SDK's cache for a client; there is nothing to fetch without the service. */
    public static void preFetch(FragmentActivity activity, JSONObject payload) {
    }

    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        initialised = false;
        send("initiate_result", payload);
    }

    public void process(JSONObject payload) {
        send("process_result", payload);
    }

    public void process(FragmentActivity activity, JSONObject payload) {
        process(payload);
    }

    public boolean isInitialised() {
        return initialised;
    }

    /** The SDK shows no screen, so it never takes a back press. */
    public boolean onBackPressed() {
        return false;
    }

    private void send(String event, JSONObject request) {
        if (callback == null) return;
        try {
            JSONObject result = new JSONObject();
            result.put("error", true);
            result.put("errorMessage", UNAVAILABLE);
            if (request != null && request.has("requestId")) result.put("requestId", request.get("requestId"));
            JSONObject data = new JSONObject();
            data.put("event", event);
            data.put("payload", result);
            data.put("error", true);
            data.put("errorMessage", UNAVAILABLE);
            callback.onEvent(data, handler);
        } catch (JSONException e) {
            // A JSONObject built from constants can't fail here.
        }
    }
}
