/*
 * Hosts the food web page in the inherited web view and answers the actions that page sends to
 * native code. onWebToNative drops blank names and hands branchEvent to the superclass. Every
 * other name is posted to the UI thread, where handleAction acts on three known names and ignores
 * the rest. onCreate tags the page and records a page-open event, and onDestroy tears down the web
 * view after the superclass has finished its own teardown.
 */
package yoda.rearch.core.rideservice.discovery.foods;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.lorvinor.customer.ui.SelfServeActivity;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import com.lorvinor.communicationhub.CommunicationHub;

import yoda.extensions.StringUtils;
import yoda.rearch.core.rideservice.discovery.foods.analytics.FoodAnalytics;

public final class OlaFoodHomeWebActivity extends SelfServeActivity {

    /**
     * Loading about:blank stops the current page before onPause and destroy run. destroy comes
     * last because the WebView cannot be used after it. Nothing happens when the inherited webView
     * field is null.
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

    private static final void handleAction(String actionName, OlaFoodHomeWebActivity activity) {
            // Each case matches on the name's hash code and then confirms the name with equals, so
            // a different name that shares the hash just returns.
            switch (actionName.hashCode()) {
                case -1558741458:
                    if (actionName.equals("ratingsSubmit")) {
                        Bundle extras = activity.getIntent().getExtras();
                        // If there are no extras or no campaignId, no campaign is updated.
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
                // The work is posted to the UI thread because handleAction touches the WebView and
                // finishes the activity, and this callback is not assumed to arrive on that
                // thread.
                runOnUiThread(() -> handleAction(actionName, this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page id is assigned after super.onCreate, so code inside the superclass's onCreate
        // does not see this value.
        pageId = "ola_food";

        // The page-open event carries a single entry, keyed Source, holding the inherited source
        // field.
        FoodAnalytics.INSTANCE.trackPageOpened(MapsKt.mapOf(new Pair[]{TuplesKt.to("Source", this.source)}));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }
}
