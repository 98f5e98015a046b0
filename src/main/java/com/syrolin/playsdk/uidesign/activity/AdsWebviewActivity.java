/*
 * Shows a call-to-action URL inside a WebView, or hands non-http URLs to another app through an
 * ACTION_VIEW intent. onCreate reads the URL and JSON-encoded PlayCard and Cta objects from the
 * launching Intent, configures the WebView and either loads the page or closes. The inner
 * AdsWebViewClient and the chrome client switch the screen between the page, an error layout and a
 * no-internet layout while pages load, and each navigation, load, error and dismissal is reported
 * to CardTracker, with ctaData's current URL updated first.
 */
package com.syrolin.playsdk.uidesign.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syrolin.playsdk.IdRes;
import com.syrolin.playsdk.LayoutRes;
import com.syrolin.playsdk.PlaySdk;
import com.syrolin.playsdk.StringRes;
import com.syrolin.playsdk.models.Cta;
import com.syrolin.playsdk.models.PlayCard;
import com.syrolin.playsdk.util.Logger;
import com.syrolin.playsdk.uidesign.tracking.CardTracker;

import java.util.HashMap;
import java.util.Map;

public class AdsWebviewActivity extends Activity {

    WebView webView;
    TextView titleView;
    ImageButton backButton;
    Intent externalIntent;
    PlayCard playCard;
    Cta ctaData;
    String ctaUrl = "";
    static String TAG = "AdsWebBrowser";
    /**
     * Last URL seen by the navigation callbacks; shown under the no-internet message and copied
     * into ctaData on dismissal.
     */
    String currentUrl = "";
    private TextView descriptionView;
    private View errorLayout;
    private View noInternetLayout;
    /**
     * Set by the error callbacks and checked in onPageFinished to skip the load event for a failed
     * page; reset after every finish.
     */
    boolean loadFailed = false;
    // URLs whose loading has started but not yet finished
    Map<String, Boolean> pendingUrls = new HashMap<String, Boolean>(3);

    /**
     * Hides the page and error layouts so only the no-internet layout shows, with the URL that
     * could not be loaded as the description.
     */
    private void showNoInternet() {
        errorLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        titleView.setText("Web page not available");
        descriptionView.setText(currentUrl);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the normal state; called before each load and on every page start, so a retry or a
     * new navigation clears an error screen.
     */
    private void showWebView() {
        errorLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        descriptionView.setVisibility(View.GONE);

    }

    /**
     * Steps back through WebView history when possible and reports "browser_navigate"; only with
     * no history left does it report "browser_dismiss" and close. Each tracking call is skipped
     * when playCard or ctaData is missing.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            if (!TextUtils.isEmpty(currentUrl) && ctaData != null) {
                ctaData.setCurrentUrl(webView.getOriginalUrl());
            }
            if (playCard != null && ctaData != null) {
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_navigate", ctaData);
            }
        } else {
            if (!TextUtils.isEmpty(currentUrl) && ctaData != null) {
                ctaData.setCurrentUrl(currentUrl);
            }
            if (playCard != null && ctaData != null) {
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_dismiss", ctaData);
            }
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_webview);
        Intent gotIntent = this.getIntent();
        ctaUrl = gotIntent.getStringExtra("CTAUrl");
        Gson playGson = new Gson();
        String playCardSting=gotIntent.getStringExtra("playcard");
        String ctaString = gotIntent.getStringExtra("ctadata");
        // playCard is parsed whether or not its extra exists, while ctaData is parsed only from a
        // non-empty string and otherwise stays null.
        playCard = playGson.fromJson(playCardSting, PlayCard.class);
        if (!TextUtils.isEmpty(ctaString)) {
            ctaData = playGson.fromJson(ctaString, Cta.class);
        }

        // && binds tighter than ||, so the activity closes when ctaData exists with an empty
        // action URL, or when ctaUrl is null or empty whatever ctaData holds. Returning right
        // after finish keeps later code from touching views or calling startsWith on a null URL.
        if (ctaData != null && TextUtils.isEmpty(ctaData.getActionUrl())
                || TextUtils.isEmpty(ctaUrl)) {
            finish();
            return;
        }

        noInternetLayout = findViewById(IdRes.no_internet_layout);
        errorLayout = findViewById(IdRes.error_layout);
        View refreshLayout = findViewById(IdRes.refresh_layout);

        // The retry control is optional in the layout; when present it reruns loadPage, which
        // checks the network again.
        if (refreshLayout != null) {
            refreshLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPage();
                }
            });
        }


        webView = (WebView) this.findViewById(IdRes.ad_webview);
        // The SeekBar serves as a load indicator fed values from 0 to 100 by the chrome client
        // below; it is final so that anonymous class can use it.
        final SeekBar progressBar = (SeekBar) findViewById(IdRes.progressBar);
        backButton = (ImageButton) findViewById(IdRes.microapp_back);
        titleView = (TextView) findViewById(IdRes.page_title);
        descriptionView = (TextView) findViewById(IdRes.page_description);

        webView.setWebViewClient(new AdsWebViewClient());
        WebSettings wsetting = webView.getSettings();
        wsetting.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // Hidden once progress reaches 100 and shown again for any lower value, so a new
                // navigation brings it back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the loading text or the previous title stays.
                if (!TextUtils.isEmpty(title))
                {
                    titleView.setText(title);
                }
            }
        });

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wsetting.setDomStorageEnabled(true);
        wsetting.setUseWideViewPort(true);
        wsetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        wsetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);

        // Hardware layer on KitKat (API 19) and newer, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Unlike onBackPressed, this always closes at once, skipping any WebView history.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_dismiss", ctaData);

                finish();
            }
        });

        // Seeded before any loading so the no-internet screen has a URL to show even if no page
        // has started.
        currentUrl = ctaUrl;

        // The prefix check covers both http and https; for example a "tel:" URL takes the else
        // branch.
        if (ctaUrl.startsWith("http")) {
            loadPage();
        } else {
            externalIntent = new Intent(Intent.ACTION_VIEW);
            externalIntent.setData(Uri.parse(ctaUrl));
            if (playCard != null && ctaData != null)
            {
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_request", ctaData);
            }

            // resolveActivity returns null when no installed app can handle the URI; the activity
            // finishes either way, after a "Bad URL." toast in that case.
            if (externalIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(externalIntent);
                finish();
            } else {
                Toast.makeText(this, "Bad URL.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    /**
     * Loads ctaUrl only when a network is reported; otherwise it tracks
     * "browser_error_no_internet" and switches to the no-internet layout, leaving the retry
     * control as the way back.
     */
    private void loadPage() {
        if (isNetworkAvailable()) {
            showWebView();
            webView.loadUrl(ctaUrl);
            // Placeholder title until onReceivedTitle supplies the page's own.
            titleView.setText(StringRes.loading_webview);
        } else {
            CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
            cardTracker.trackEvent(playCard, "browser_error_no_internet", ctaData);
            Toast.makeText(this, StringRes.no_internet_connection_toast, Toast.LENGTH_SHORT).show();
            showNoInternet();
        }
    }

    /**
     * An empty description falls back to "net::ERR_PAGE_NOT_FOUND", which is what the older error
     * callback and the pre-M branches always show.
     */
    private void showError(CharSequence errorDesc) {
        errorLayout.setVisibility(View.VISIBLE);
        noInternetLayout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        titleView.setText("Web page not found");
        descriptionView.setText(TextUtils.isEmpty(errorDesc) ? "net::ERR_PAGE_NOT_FOUND" : errorDesc);
        descriptionView.setVisibility(View.VISIBLE);
    }

    /**
     * Treats a network that is still connecting as available; returns false when there is no
     * active network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }

    private class AdsWebViewClient extends WebViewClient {

        /**
         * Returns false for http URLs, so the WebView loads them itself. Non-http URLs are offered
         * to an external app instead and are not loaded by the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Recorded before the scheme check, so currentUrl holds the last requested URL even
            // when it is handed to another app.
            currentUrl = url;
            Logger.log(TAG, "shouldOverrideUrlLoading  -  " + url);
            if (!url.startsWith("http")) {
                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setData(Uri.parse(url));
                if (playCard != null && ctaData != null)
                {
                    CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                    cardTracker.trackEvent(playCard, "browser_request", ctaData);
                }
                if (externalIntent.resolveActivity(getPackageManager()) != null) {
                    AdsWebviewActivity.this.startActivity(externalIntent);
                } else {
                    Toast.makeText(AdsWebviewActivity.this, "App unavailable", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }

        /**
         * Older error callback signature; it reacts only when the failing URL is in pendingUrls,
         * meaning onPageStarted saw it and onPageFinished has not yet removed it, so errors for
         * other URLs are only logged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.log(TAG, "onReceivedError A - " + failingUrl + "   " + errorCode + " " + description);
            if (pendingUrls != null && !TextUtils.isEmpty(failingUrl) && pendingUrls.containsKey(failingUrl)) {
                loadFailed = true;
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_error", ctaData);
                showError("");
            }
        }

        /**
         * Acts only on main-frame failures, so a broken image or script inside the page does not
         * replace the page with the error layout. The error description is read only on M and
         * later; otherwise showError gets an empty string and shows its default text.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request == null || request.getUrl() == null) {
                    return;
                }
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                    cardTracker.trackEvent(playCard, "browser_error", ctaData);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        CharSequence message = !TextUtils.isEmpty(error.getDescription()) ? error.getDescription() : "";
                        showError(message);
                    } else {
                        showError("");
                    }
                }
            }
        }

        /**
         * HTTP status errors for the main frame show the error layout, except 302, 307 and 308.
         * For example a main-frame 404 tracks "browser_error" and shows the reason phrase on M and
         * later, while a 404 for an image changes nothing. A request without a URL only sets
         * loadFailed, which suppresses the next "browser_load" without showing an error.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Logger.log(TAG, "onReceivedHttpError - " + errorResponse.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (request == null || request.getUrl() == null) {
                    loadFailed = true;
                    return;
                }

                boolean redirect = request.isForMainFrame() &&
                        (errorResponse.getStatusCode() == 302 || errorResponse.getStatusCode() == 307 ||
                                errorResponse.getStatusCode() == 308);

                if (!redirect && request.isForMainFrame()) {
                    CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                    cardTracker.trackEvent(playCard, "browser_error", ctaData);
                    loadFailed = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String message = !TextUtils.isEmpty(errorResponse.getReasonPhrase()) ? errorResponse.getReasonPhrase() : "";
                        showError(message);
                    } else {
                        showError("");
                    }
                }
            } else {
                loadFailed = true;
            }
        }

        /**
         * Runs for each navigation the WebView loads itself: it resets to the page view, records
         * the URL in currentUrl and ctaData, tracks "browser_request" and marks the URL pending so
         * a later error for it is recognised.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showWebView();
            currentUrl = url;
            if (ctaData != null) {
                ctaData.setCurrentUrl(url);
            }
            Logger.log(TAG, "onPageStarted - " + url);
            CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
            cardTracker.trackEvent(playCard, "browser_request", ctaData);
            if (!TextUtils.isEmpty(url)) {
                pendingUrls.put(url, true);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Tracks "browser_load" only when no error was flagged since the last finish, then clears
         * the URL from pendingUrls and resets loadFailed; the reset must come after the check, or
         * a failed page would be reported as loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log(TAG, "onPageFinished - " + url + "   ");
            if (ctaData != null) {
                ctaData.setCurrentUrl(url);
            }
            currentUrl = url;
            if (!loadFailed && playCard != null && ctaData != null) {
                CardTracker cardTracker = PlaySdk.getInstance().getCardTracker(getApplicationContext());
                cardTracker.trackEvent(playCard, "browser_load", ctaData);
            }
            if (pendingUrls != null && !TextUtils.isEmpty(url)) {
                if (pendingUrls.containsKey(url)) {
                    pendingUrls.remove(url);
                }
            }
            loadFailed = false;
        }
    }

}
