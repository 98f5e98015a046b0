/*
 * Drives a payment whose details the merchant's own screens collect. The caller picks a listener
 * through one of the submit overloads. A JSON payload goes first to the UpiTurbo plugin if that
 * plugin accepts it; otherwise it is form-posted into the WebView given by setWebView, whose
 * CheckoutBridge and WebViewClient report back. Each outcome, from plugin, page or network, is
 * routed through notifyResult or notifyError to whichever listener the last submit stored. The
 * class also validates payloads, fetches enabled methods off the main thread and lists installed
 * UPI apps.
 */
package com.razorpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The custom checkout: the merchant's own screens collect the payment details, and this class
 * validates them, submits them (to a payment plugin that handles the payload, else to the payment
 * pages loaded in the merchant's WebView) and reports the outcome to the listener.
 */
public class BaseRazorpay {
    /**
     * These are the error codes handed to the listeners' onPaymentError. A page result holding an
     * error gives PAYMENT_CANCELED, and a network or page-side failure gives NETWORK_ERROR. A
     * missing payload, WebView or plugin gives INVALID_OPTIONS.
     */
    public static final int PAYMENT_CANCELED = 0;
    public static final int NETWORK_ERROR = 2;
    public static final int INVALID_OPTIONS = 3;

    static final String API_BASE = "https://api.razorpay.com/v1/";
    static final String SDK_TYPE = "custom";
    static final int SDK_VERSION_CODE = 60;
    static final String SDK_VERSION_NAME = "3.9.16";
    private static final int UPI_INTENT_REQUEST_CODE = 99;

    protected final Activity activity;
    protected String apiKey;
    private WebView webView;
    private UpiTurbo upiTurbo;
    /**
     * At most one of these two listeners is non-null after a submit, since each overload clears
     * the other. When both are null, outcomes are dropped.
     */
    private PaymentResultListener resultListener;
    private PaymentResultWithDataListener resultWithDataListener;
    /**
     * Contact, email and UPI app come from the last JSON payload submitted, and are reused for
     * PaymentData and the UPI intent.
     */
    private String contact;
    private String email;
    private String upiAppPackage;

    public BaseRazorpay(Activity activity, String apiKey) {
        this.activity = activity;
        this.apiKey = apiKey;
    }

    public void changeApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /** The WebView the payment pages load into; the merchant decides whether it is shown. */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setWebView(WebView webView) {
        this.webView = webView;
        // Passing null clears the WebView, so a later JSON submit that no plugin takes fails with
        // INVALID_OPTIONS.
        if (webView == null) return;
        // The payment pages need JavaScript and DOM storage, and they reach back under the
        // CheckoutBridge name to report completion.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new CheckoutBridge(), "CheckoutBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // A UPI link opens the UPI app the customer chose; its result comes back in
                // onActivityResult and the payment page goes on polling for the status.
                if ("upi".equals(uri.getScheme())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // With no package chosen, the intent stays implicit and the system resolves
                    // which app handles it.
                    if (upiAppPackage != null) intent.setPackage(upiAppPackage);
                    activity.startActivityForResult(intent, UPI_INTENT_REQUEST_CODE);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page counts; errors from sub-resources such as images leave
                // the payment running.
                if (request.isForMainFrame()) {
                    notifyError(NETWORK_ERROR, errorJson("BAD_REQUEST_ERROR", String.valueOf(error.getDescription())), null);
                }
            }
        });
    }

    public UpiTurbo getUpiTurbo() {
        // The instance is created on first use and then reused, so every submit and
        // onActivityResult consults the same plugin lookup.
        if (upiTurbo == null) upiTurbo = new UpiTurbo(activity);
        return upiTurbo;
    }

    /**
     * Checks the fields that every payment needs and those its method needs. The error names the
     * first missing field.
     */
    public void validateFields(JSONObject payload, ValidationListener listener) {
        if (payload == null) {
            listener.onValidationError(validationError("payload", "Payload cannot be null"));
            return;
        }
        // Fields are checked in this order, so a payload lacking both contact and email reports
        // contact. The card keys are literal top-level names such as card[number], not nested
        // objects.
        List<String> required = new ArrayList<>();
        required.add("amount");
        required.add("currency");
        required.add("contact");
        required.add("email");
        required.add("method");
        String method = payload.optString("method");
        if ("card".equals(method)) {
            required.add("card[number]");
            required.add("card[expiry_month]");
            required.add("card[expiry_year]");
            required.add("card[cvv]");
            required.add("card[name]");
        } else if ("netbanking".equals(method)) {
            required.add("bank");
        } else if ("wallet".equals(method)) {
            required.add("wallet");
        }
        for (String field : required) {
            // An empty string counts as missing, just like an absent key.
            if (payload.optString(field, "").isEmpty()) {
                listener.onValidationError(validationError(field, "Field " + field + " is required"));
                return;
            }
        }
        // optLong falls back to 0 for values it cannot read as numbers, so an amount of "abc" or
        // "0" fails here, while "100" passes.
        if (payload.optLong("amount", 0) <= 0) {
            listener.onValidationError(validationError("amount", "Amount must be greater than 0"));
            return;
        }
        listener.onValidationSuccess();
    }

    public void submit(JSONObject payload, PaymentResultListener listener) {
        resultListener = listener;
        resultWithDataListener = null;
        submit(payload);
    }

    public void submit(JSONObject payload, PaymentResultWithDataListener listener) {
        resultWithDataListener = listener;
        resultListener = null;
        submit(payload);
    }

    /** A payload of objects (the order JSON and a UPI account) for a payment plugin. */
    public void submit(HashMap<String, Object> payload, PaymentResultWithDataListener listener) {
        resultWithDataListener = listener;
        resultListener = null;
        RzpPlugin plugin = getUpiTurbo().plugin();
        if (plugin == null) {
            notifyError(INVALID_OPTIONS, errorJson("BAD_REQUEST_ERROR", "No payment plugin handles this payload"), null);
            return;
        }
        // The plugin reports the checkout's version with the payment.
        payload.putIfAbsent("SDK_VERSION", SDK_VERSION_NAME);
        plugin.processPayment(apiKey, payload, activity, internalCallback());
    }

    private void submit(JSONObject payload) {
        if (payload == null) {
            notifyError(INVALID_OPTIONS, errorJson("BAD_REQUEST_ERROR", "Payload cannot be null"), null);
            return;
        }
        // optString with a null fallback yields null for absent keys, so these fields stay null
        // rather than empty.
        contact = payload.optString("contact", null);
        email = payload.optString("email", null);
        upiAppPackage = payload.optString("upi_app_package_name", null);
        RzpPlugin plugin = getUpiTurbo().plugin();
        // The plugin gets first refusal. Only payloads it declines, or all payloads when there is
        // no plugin, go to the WebView.
        if (plugin != null && plugin.doesHandlePayload(apiKey, payload, activity)) {
            plugin.processPayment(apiKey, payload, activity, internalCallback());
            return;
        }
        if (webView == null) {
            notifyError(INVALID_OPTIONS, errorJson("BAD_REQUEST_ERROR", "WebView is not set"), null);
            return;
        }
        try {
            // This writes the key into the caller's own payload object before it is encoded.
            payload.put("key_id", apiKey);
            webView.postUrl(API_BASE + "payments/create/checkout", formBody(payload).getBytes("UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            notifyError(INVALID_OPTIONS, errorJson("BAD_REQUEST_ERROR", e.getMessage()), null);
        }
    }

    /** The methods enabled for the key, fetched from the server on a worker thread. */
    public void getPaymentMethods(final PaymentMethodsCallback callback) {
        // The handler is built here so the callback runs on the main thread, whichever branch the
        // worker takes.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(API_BASE + "methods?key_id="
                        + URLEncoder.encode(apiKey, "UTF-8")).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code;
                String body;
                try {
                    code = connection.getResponseCode();
                    // A status of 400 or above reads the error stream, and that body then goes to
                    // onError instead of onPaymentMethodsReceived.
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    if (in == null) {
                        body = "";
                    } else {
                        try (Scanner scanner = new Scanner(in, "UTF-8")) {
                            // The \A delimiter makes next() return the whole stream as one token.
                            // An empty stream makes next() throw, which ends up as a NETWORK_ERROR
                            // JSON in onError.
                            body = scanner.useDelimiter("\\A").next();
                        }
                    }
                } finally {
                    // The connection is closed on every path, including a read that throws.
                    connection.disconnect();
                }
                if (code < 400) {
                    main.post(() -> callback.onPaymentMethodsReceived(body));
                } else {
                    main.post(() -> callback.onError(body));
                }
            } catch (Exception e) {
                main.post(() -> callback.onError(errorJson("NETWORK_ERROR", String.valueOf(e.getMessage()))));
            }
        }).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the UPI intent's request code are not passed to the plugin; all other
        // request codes are, when a plugin exists.
        if (requestCode != UPI_INTENT_REQUEST_CODE) {
            RzpPlugin plugin = getUpiTurbo().plugin();
            if (plugin != null) plugin.onActivityResult(apiKey, requestCode, resultCode, data);
        }
    }

    /**
     * The installed apps that handle a "upi://pay" link, with their labels and icons. Answered on
     * the calling thread.
     */
    public static void getAppsWhichSupportUpi(Context context, RzpUpiSupportedAppsCallback callback) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<ApplicationDetails> apps = new ArrayList<>();
        // There is one entry per resolving activity, so an app exposing several UPI activities
        // appears more than once.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            String label = String.valueOf(info.loadLabel(pm));
            apps.add(new ApplicationDetails(label, packageName, iconBase64(info.loadIcon(pm))));
        }
        callback.onReceiveUpiSupportedApps(apps);
    }

    private static String iconBase64(Drawable icon) {
        // Drawables without an intrinsic size, such as colour drawables reporting -1, cannot size
        // a bitmap and give a null icon.
        if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds set to the canvas size, the drawable would draw at whatever bounds it
        // already had.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private RzpInternalCallback internalCallback() {
        // Routes the plugin's results through the same notifyResult and notifyError that the
        // WebView path uses.
        return new RzpInternalCallback() {
            @Override
            public void onPaymentSuccess(String response) {
                notifyResult(response);
            }

            @Override
            public void onPaymentError(int code, String response) {
                notifyError(code, response, null);
            }
        };
    }

    /** A result is the payment id alone or the JSON of the razorpay_* fields. */
    private void notifyResult(String response) {
        // A bare id such as pay_123 passes through with null data. A string starting with { is
        // parsed and the id is taken from razorpay_payment_id. Text that starts with { but fails
        // to parse is passed on whole as the id.
        JSONObject json = null;
        String paymentId = response;
        try {
            if (response != null && response.trim().startsWith("{")) {
                json = new JSONObject(response);
                paymentId = json.optString("razorpay_payment_id", null);
            }
        } catch (JSONException ignored) {
        }
        // The data listener wins when set. It gets PaymentData with the contact and email from the
        // last JSON submit.
        if (resultWithDataListener != null) {
            resultWithDataListener.onPaymentSuccess(paymentId, new PaymentData(json, contact, email));
        } else if (resultListener != null) {
            resultListener.onPaymentSuccess(paymentId);
        }
    }

    private void notifyError(int code, String response, JSONObject data) {
        if (resultWithDataListener != null) {
            resultWithDataListener.onPaymentError(code, response, new PaymentData(data, contact, email));
        } else if (resultListener != null) {
            resultListener.onPaymentError(code, response);
        }
    }

    /**
     * Builds {"error":{"code","description"}}, the shape used by every error this class creates.
     */
    static String errorJson(String code, String description) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", new JSONObject().put("code", code).put("description", description));
        } catch (JSONException ignored) {
        }
        return error.toString();
    }

    private static Map<String, String> validationError(String field, String description) {
        Map<String, String> error = new HashMap<>();
        error.put("field", field);
        error.put("description", description);
        return error;
    }

    private static String formBody(JSONObject payload) throws UnsupportedEncodingException {
        // Encodes each key and value as a URL-encoded form. {"amount":100,"method":"upi"} becomes
        // amount=100&method=upi, and a key like card[cvv] becomes card%5Bcvv%5D. Nested objects
        // are sent as their JSON text.
        StringBuilder body = new StringBuilder();
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(payload.opt(key)), "UTF-8"));
        }
        return body.toString();
    }

    /** Called by the payment pages when the payment completes or fails. */
    private class CheckoutBridge {
        @JavascriptInterface
        public void oncomplete(final String result) {
            activity.runOnUiThread(() -> {
                try {
                    JSONObject json = new JSONObject(result);
                    // A result object with an error key is reported as PAYMENT_CANCELED, with the
                    // parsed object as its PaymentData.
                    if (json.has("error")) {
                        notifyError(PAYMENT_CANCELED, result, json);
                    } else {
                        notifyResult(result);
                    }
                } catch (JSONException e) {
                    // Text that is not JSON is wrapped as a description, so the listener still
                    // gets the error shape.
                    notifyError(INVALID_OPTIONS, errorJson("BAD_REQUEST_ERROR", result), null);
                }
            });
        }

        @JavascriptInterface
        public void onerror(final String result) {
            activity.runOnUiThread(() -> notifyError(NETWORK_ERROR, result, null));
        }
    }
}
