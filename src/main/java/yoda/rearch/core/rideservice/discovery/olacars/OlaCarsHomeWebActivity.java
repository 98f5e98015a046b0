/*
 * Hosts the cars web page in the inherited web view and handles the actions it sends to native
 * code, the same way as the food page activity but without a page-open event. Blank names are
 * dropped, branchEvent goes to the superclass, and any other name runs on the UI thread through
 * handleAction. onDestroy tears the web view down after the superclass.
 */
package yoda.rearch.core.rideservice.discovery.olacars;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.lorvinor.customer.ui.SelfServeActivity;

import kotlin.text.StringsKt;

import com.lorvinor.communicationhub.CommunicationHub;

import yoda.extensions.StringUtils;

public final class OlaCarsHomeWebActivity extends SelfServeActivity {

    /**
     * about:blank stops the running page before the web view is paused and destroyed. destroy must
     * come last because the view is unusable afterwards. Nothing happens when the inherited
     * webView is null.
     */
    private final void destroyWebView() {
        WebView webView = this.webView;
        if (webView != null) {
            Log.e("web_log","Web view destroyed");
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

    private static final void handleAction(String actionName, OlaCarsHomeWebActivity activity) {
            // Cases match on the hash code and are confirmed with equals, so unknown names,
            // including ones with a colliding hash, return without effect.
            switch (actionName.hashCode()) {
                case -1558741458:
                    if (actionName.equals("ratingsSubmit")) {
                        Bundle extras = activity.getIntent().getExtras();
                        // Without extras or a campaignId, the campaign status is not updated.
                        String campaignId = extras != null ? extras.getString("campaignId") : null;
                        if (campaignId != null) {
                            CommunicationHub.updateCampaignStatus(campaignId, "forever", "never");
                            return;
                        }
                        return;
                    }
                    return;
                case -761533017:
                    if (actionName.equals("clearhistory")) {
                        if (activity.webView != null) {
                            WebView webView = activity.webView;
                            webView.clearHistory();
                            return;
                        }
                        return;
                    }
                    return;
                case -121617663:
                    if (actionName.equals("closeWebView")) {
                        activity.finish();
                        return;
                    }
                    return;
                default:
                    return;
            }
    }

    @Override
    public void onWebToNative(String actionName, String callbackMethod, String jsonObject) {
        if (!StringsKt.isBlank((CharSequence) actionName)) {
            if (StringUtils.isEqual(actionName, "branchEvent")) {
                super.onWebToNative(actionName, callbackMethod, jsonObject);
            } else {
                // Posted to the UI thread because handleAction calls WebView methods and finish,
                // and this callback is not assumed to run there.
                runOnUiThread(() -> handleAction(actionName, this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so the superclass's onCreate does not see it.
        pageId = "ola_cars";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }
}
