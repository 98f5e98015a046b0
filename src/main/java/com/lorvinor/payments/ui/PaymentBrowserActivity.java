/*
 * Shows a payment page in a WebView by posting the form-encoded "params" extra to the "url" extra,
 * then turns the page's JavaScript verification callback into an activity result. onCreate reads
 * the extras written by putBrowserIntentData, inflates the error view and builds the connectivity
 * receiver. It loads the page only when the URL starts with "http" and the device is connected,
 * and shows an error message otherwise. The receiver is registered between onStart and onStop, and
 * its observer shows the no-internet message when told the connection is gone. A "SUCCESS" JSON
 * reply from the page gives RESULT_OK, any other parsed reply gives RESULT_CANCELED, and a back
 * press gives 105.
 */
package com.lorvinor.payments.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.payments.models.PaymentVerifyResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import com.lorvinor.customer.R;
import com.lorvinor.mqttola.utils.NetworkUtils;
import com.lorvinor.payments.NetworkChangeReceiver;
import com.lorvinor.payments.NetworkObservable;
import com.lorvinor.payments.RequestManager;

public class PaymentBrowserActivity extends AppCompatActivity {

    private static final String TAG = "PaymentBrowserActivity";

    /** The page a payment is made on, the values posted to it and the request it pays. */
    public static class BrowserIntentData {
        public final String url;
        /**
         * HashMap is Serializable, so putBrowserIntentData stores it with the Serializable
         * putExtra overload and onCreate reads it back with getSerializable.
         */
        public final HashMap<String, String> params;
        public final String requestId;

        public BrowserIntentData(String url, HashMap<String, String> params, String requestId) {
            this.url = url;
            this.params = params;
            this.requestId = requestId;
        }
    }

    /** Puts the page's data in the extras this screen reads. */
    public static void putBrowserIntentData(Intent intent, BrowserIntentData data) {
        // These three keys must match the ones onCreate reads; a renamed key would leave that
        // field at its default.
        intent.putExtra("url", data.url).putExtra("params", data.params).putExtra("request_id", data.requestId);
    }

    private String url;

    private String requestId;

    /**
     * Raw type because getSerializable returns an untyped map; buildQuery then treats every key
     * and value as a String.
     */
    private HashMap params;

    private ProgressBar progressBar;

    private WebView webView;

    private ViewStub errorStub;

    private TextView errorText;

    private NetworkChangeReceiver networkReceiver;

    private NetworkObservable connectivityNotifier;

    /**
     * The notifier passes the new connectivity state as a Boolean; unboxing any other object
     * throws a ClassCastException. Regaining a connection does not reload the page or hide the
     * error.
     */
    private Observer connectivityObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            final boolean hasInternet = (boolean) o;
            if (!hasInternet) {
                showError(getString(R.string.no_internet_error));
            }
        }
    };

    /**
     * When extras exist but have no "request_id", requestId is "" rather than null, so the empty
     * id is still passed to cancelRequest.
     */
    private void cancelRequest() {
        if (requestId != null) {
            RequestManager.getInstance().cancelRequest(requestId);
        }
    }

    /**
     * The verification JSON from the page is parsed into PaymentVerifyResponse; Gson returns null
     * for empty input and throws on malformed JSON. For example, {"status":"success","header":""}
     * matches SUCCESS case-insensitively, and its empty header and missing text are replaced by
     * the card_added strings, giving RESULT_OK. When parsing gives null, no result is set, so the
     * caller gets Android's default RESULT_CANCELED with no data.
     */
    private void handleVerifyResult(String result) {
        PaymentVerifyResponse verifyResponse = new Gson().fromJson(result, PaymentVerifyResponse.class);

        if (verifyResponse != null) {
            Intent cardStatusIntent = new Intent();
            if ("SUCCESS".equalsIgnoreCase(verifyResponse.status)) {
                cardStatusIntent.putExtra("header", TextUtils.isEmpty(verifyResponse.header) ? getString(R.string.card_added) : verifyResponse.header);
                cardStatusIntent.putExtra("message", TextUtils.isEmpty(verifyResponse.text) ? getString(R.string.card_added_dialog_text) : verifyResponse.text);
                // The pending request is cancelled only on success; a failed verification leaves
                // it as it is.
                cancelRequest();
                setResult(Activity.RESULT_OK, cardStatusIntent);
            } else {
                cardStatusIntent.putExtra("header", verifyResponse.header);
                cardStatusIntent.putExtra("message", verifyResponse.text);
                setResult(Activity.RESULT_CANCELED, cardStatusIntent);
            }
        }

        // Runs on every path, including a null parse, so one callback from the page always closes
        // the screen.
        finish();
    }

    @Override
    public void onBackPressed() {
        // 105 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a back
        // press apart from a failure the page reported.
        setResult(105);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_browser);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url", "");
            params = (HashMap) bundle.getSerializable("params");
            bundle.getString("provider", "");
            requestId = bundle.getString("request_id", "");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBarPayment);
        webView = (WebView) findViewById(R.id.webViewPayment);
        errorStub = findViewById(R.id.stub_sad_error);
        // The stub is inflated up front so errorText exists before any showError call; once
        // inflated, setVisibility on the ViewStub is applied to the inflated view.
        View errorView = errorStub.inflate();
        errorText = (TextView) errorView.findViewById(R.id.no_internet_error_text);

        connectivityNotifier = new NetworkObservable();
        networkReceiver = new NetworkChangeReceiver(NetworkUtils.isConnected(getApplicationContext()), connectivityObserver, connectivityNotifier);
        // The "http" prefix also accepts "https"; an empty URL fails this check and shows
        // error_occured instead of loading.
        if (url.startsWith("http")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                loadPaymentPage();
            } else {
                showError(getString(R.string.no_internet_error));
            }
        } else {
            showError(getString(R.string.error_occured));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connectivity broadcasts reach the receiver only while the activity is started; each
        // registerReceiver must be paired with the unregisterReceiver in onStop, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectivityNotifier.removeObserver(connectivityObserver);
        unregisterReceiver(networkReceiver);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPaymentPage() {
        // Hides any earlier error so it does not cover the page being loaded.
        errorStub.setVisibility(View.GONE);
        try {
            // A null params map gives an empty string, so the POST is still sent with an empty
            // body.
            String postData = buildQuery(params);

            // The page reports the verification outcome through this bridge.
            VerifyCardBridge verifyCardBridge = new VerifyCardBridge();
            // The page reaches this object as the global "verifyCardResult"; it is added before
            // postUrl so that the first page loaded can see it.
            webView.addJavascriptInterface(verifyCardBridge, "verifyCardResult");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new PaymentWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            // postUrl sends a POST with the bytes as an application/x-www-form-urlencoded body.
            webView.postUrl(url, postData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException exception) {
            // UTF-8 is always supported on Android, so in practice this catch is not reached.
            OLog.d(exception.getMessage());
        }
    }

    private void showError(String error) {
        errorText.setText(error);
        errorStub.setVisibility(View.VISIBLE);
    }

    /**
     * A null or empty value becomes "", then form encoding applies: for example "a b&c" becomes
     * "a+b%26c".
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        String out = value;
        if (TextUtils.isEmpty(out)) {
            out = "";
        }
        return URLEncoder.encode(out, "UTF-8");
    }

    /**
     * Joins encoded pairs as key=value separated by "&"; the order follows HashMap iteration, not
     * insertion, so {"id":"7","amt":"1 0"} may give "amt=1+0&id=7".
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (data.length() > 0) {
                    data.append("&");
                }
                try {
                    data.append(String.format("%s=%s", encodeParam(param.getKey()),
                            encodeParam(param.getValue())));
                } catch (UnsupportedEncodingException exception) {
                    OLog.d(TAG, "UTF-8 encoding not supported" + exception.getMessage());
                }
            }
        }
        return data.toString();
    }

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only a main-frame HTTP error replaces the page with the error view; failed
                // images or scripts are ignored.
                if (request != null && request.isForMainFrame()) {
                    showError(getString(R.string.error_occured));
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation to a "back:selfServe…" URL closes the screen without setting a result;
            // returning true stops the WebView from loading it.
            if (url.startsWith("back:selfServe")) {
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar stays visible from the start of each page load until
            // onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older callback carries no request, so it shows the error for any failure; the
            // request-based overload below filters to the main frame.
            showError(getString(R.string.error_occured));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            if (req != null && req.isForMainFrame()) {
                showError(getString(R.string.error_occured));
            }
        }
    }

    private class VerifyCardBridge {
        @JavascriptInterface
        public void verifyCardHandler(String resultData) {
            handleVerifyResult(resultData);
        }
    }
}
