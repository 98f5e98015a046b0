/*
 * Hosts the store home page in the web view inherited from SelfServeActivity and tags its source.
 * Messages from the page are handled in onWebToNative: blank action names are ignored and
 * "branchEvent" goes to the superclass. Any other action is posted to the UI thread, where
 * "closeWebView" finishes the activity, "clearhistory" clears the history and the rest do nothing.
 * On destroy the web view is emptied and destroyed.
 */
package yoda.rearch.core.rideservice.discovery.stores;

import android.os.Bundle;
import android.webkit.WebView;

import com.lorvinor.customer.ui.SelfServeActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import yoda.extensions.StringExtensions;

public final class OlaStoreHomeWebActivity extends SelfServeActivity {

    /**
     * The view is emptied and pointed at a blank page before it is paused and destroyed, so
     * nothing is still loading when destroy runs. The view must not be used after this.
     */
    private final void releaseWebView() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    private static final void handleUiAction(String actionName, OlaStoreHomeWebActivity activity) {
        // Both names are matched exactly and are case-sensitive.
        if (Intrinsics.areEqual(actionName, "closeWebView")) {
            activity.finish();
        } else if (Intrinsics.areEqual(actionName, "clearhistory")) {
            WebView webView = activity.webView;
            if (webView != null) {
                webView.clearHistory();
            }
        }
    }

    @Override
    public void onWebToNative(String actionName, String callbackMethod, String jsonObject) {
        if (!StringsKt.isBlank((CharSequence) actionName)) {
            if (StringExtensions.matches(actionName, "branchEvent")) {
                super.onWebToNative(actionName, callbackMethod, jsonObject);
            } else {
                // handleUiAction touches the activity and its WebView, so it is posted to the UI
                // thread.
                runOnUiThread(() -> handleUiAction(actionName, this));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The source is assigned only after super.onCreate returns, so any code inside
        // super.onCreate still sees the earlier value.
        this.source = "ola_store";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }
}
