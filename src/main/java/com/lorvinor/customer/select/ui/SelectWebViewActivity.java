/*
 * Shows a web page in a WebView under a toolbar, with the page URL and the title taken from the
 * launching intent's extras. Without a URL the screen closes at once. When the network is
 * reachable, the page loads with JavaScript on, and every later link stays inside the same
 * WebView. A progress bar stays up until the first page finishes. Offline, no page loads and a
 * one-button error dialog is shown instead.
 */
package com.lorvinor.customer.select.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.utils.StringUtils;

public class SelectWebViewActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SelectWebViewActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar toolbar;
    private String activityTitle;
    private String launchUrl;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_webview);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The title key is read exactly as spelled here, so callers must use the same spelling
            // or the toolbar title stays null.
            activityTitle = extras.getString("activity_tittle");
            launchUrl = extras.getString("launch_url");
        }
        // This also covers an intent with no extras at all, since launchUrl then stays null.
        if (launchUrl == null) {
            finish();
            return;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.emptyView);
        // When offline, webView is never looked up and stays null, so any later code that uses it
        // must check for that.
        if (StringUtils.isNetworkAvailable(getApplicationContext())) {
            // Parsing and rebuilding the URI without changes gives back the same URL string; it
            // only passes the text through Uri before loading.
            Uri isUri = Uri.parse(launchUrl).buildUpon().build();
            webView = (WebView) findViewById(R.id.webViewSelect);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(isUri.toString());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            showErrorDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        }
        // The title is set on both the online and the offline path, after the dialog may already
        // be showing.
        toolbar.setTitle(activityTitle);
    }

    /**
     * Builds the dialog from a custom layout with its own OK button, and a tap on that button only
     * dismisses it. The activity stays open behind it.
     */
    private void showErrorDialog(String header, String message) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = layoutInflater.inflate(R.layout.view_dialog_ok_button, null, false);
        final AlertDialog okDialog = new AlertDialog.Builder(SelectWebViewActivity.this).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.item_header)).setText(header);
        ((TextView) dialogView.findViewById(R.id.item_message)).setText(message);
        dialogView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDialog.dismiss();
            }
        });
        okDialog.show();
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled here, so every click that reaches this listener is logged as
        // unknown.
        switch (v.getId()) {
            default:
                OLog.error("Click on unknown view");
        }
    }
}
