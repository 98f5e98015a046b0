// Stand-in for the payment activity of the PayU custom browser: a web view that posts the
// transaction's post data to its post URL, lets the merchant set its clients, and takes the result
// from the payment pages' "PayU" JavaScript bridge (onSuccess / onFailure / onCancel). Back asks
// before it abandons the payment, unless the config turns that dialog off.
package com.payu.custombrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.payu.custombrowser.bean.CustomBrowserConfig;

import java.nio.charset.StandardCharsets;

public class CBActivity extends Activity {

    static CustomBrowserConfig pendingConfig;
    static PayUCustomBrowserCallback pendingCallback;

    private CustomBrowserConfig config;
    private PayUCustomBrowserCallback callback;
    private Bank bank;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pendingConfig;
        callback = pendingCallback;
        if (config == null || callback == null) {
            finish();
            return;
        }
        bank = new Bank(this, callback);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(config.getViewPortWideEnable());
        webView.addJavascriptInterface(new Bridge(), "PayU");
        setContentView(webView);
        callback.setCBProperties(webView, bank);
        String postData = config.getPayuPostData() == null ? "" : config.getPayuPostData();
        if (config.getPostURL() == null) {
            callback.onCBErrorReceived(-1, "No post URL");
            bank.onTerminate();
            return;
        }
        webView.postUrl(config.getPostURL(), postData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (config == null || config.getDisableBackButtonDialog()) {
            if (bank != null) {
                bank.onTerminate();
            } else {
                super.onBackPressed();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Do you really want to cancel the transaction?")
                .setPositiveButton("Ok", (dialog, which) -> {
                    callback.onBackApprove();
                    bank.onTerminate();
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.onBackDismiss());
        callback.onBackButton(builder);
        builder.show();
    }

    private final class Bridge {
        @JavascriptInterface
        public void onSuccess(String result) {
            runOnUiThread(() -> bank.onSuccess(result, result));
        }

        @JavascriptInterface
        public void onFailure(String result) {
            runOnUiThread(() -> bank.onFailure(result, result));
        }

        @JavascriptInterface
        public void onCancel() {
            runOnUiThread(() -> bank.onTerminate());
        }
    }
}
