/*
 * Sends a JSON body and reads a JSON reply like any JsonObjectRequest, adding the app's headers
 * and the session token when the request is sent. An optional log builder gets the url at
 * construction, the status and elapsed time when the reply is parsed, and error details before the
 * error listener runs.
 */
package com.lorvinor.customer.model;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.customer.watson.WatsonUtils;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley JSON request with the app's standard headers and, for a signed-in user, the auth
 * token. When a network log is given, the url, status and timing of the reply go to it.
 */
public class OlaJsonObjectRequest extends JsonObjectRequest {

    protected final OlaApp mApp;
    private final Priority priority;
    private final WatsonLogger.NetworkLogBuilder logBuilder;
    /**
     * Set at construction, so the logged elapsed time also counts the time spent waiting in the
     * queue.
     */
    private final long startTime = System.currentTimeMillis();

    public OlaJsonObjectRequest(OlaApp app, int method, String url, JSONObject body, Priority priority,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(app, method, url, body, priority, listener, errorListener, null);
    }

    public OlaJsonObjectRequest(OlaApp app, int method, String url, JSONObject body, Priority priority,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                                WatsonLogger.NetworkLogBuilder logBuilder) {
        super(method, url, body, listener, errorListener);
        this.mApp = app;
        // A null priority falls back to NORMAL.
        this.priority = priority != null ? priority : Priority.NORMAL;
        this.logBuilder = logBuilder;
        if (logBuilder != null && url != null) {
            logBuilder.setUrl(url);
        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /** A new, changeable map: subclasses add their own headers to it. */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Without an app there are no standard headers and no token, only the empty map.
        if (mApp == null) {
            return headers;
        }
        URL url = null;
        try {
            // An unparsable url leaves url null and the standard headers are still built.
            url = getUrl() != null ? new URL(getUrl()) : null;
        } catch (MalformedURLException ignored) {
            // headers without the url's part
        }
        headers.putAll(DataManagerUtils.getStandardHeader(url, mApp));
        AuthManagerImpl authManager = mApp.getAuthManager();
        // The token is read now, at send time; a missing manager, store or empty token leaves out
        // the Authorization header.
        String token = authManager != null && authManager.getStore() != null
                ? authManager.getStore().getActiveSessionId() : null;
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "consumerapps " + token);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        if (logBuilder != null) {
            // Status and timing are recorded before super parses, so a reply whose JSON fails to
            // parse is still logged with them.
            logBuilder.setCode(response.statusCode).setElapsed(System.currentTimeMillis() - startTime);
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Error details go into the log before super calls the error listener.
        if (logBuilder != null) {
            WatsonUtils.fillErrorDetails(logBuilder, error);
        }
        super.deliverError(error);
    }
}
