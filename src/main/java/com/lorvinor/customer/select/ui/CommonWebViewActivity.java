/*
 * Shows a web page full screen under a toolbar title. start() packs a title and URL into the
 * intent, and onCreate reads them back. When the network is available, onCreate loads the URL into
 * a WebView with JavaScript and DOM storage enabled; otherwise it shows an error dialog. Links
 * beginning "back:selfServe" or "back:transport" close the activity, and every other link loads in
 * the same WebView.
 */
package com.lorvinor.customer.select.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;

public class CommonWebViewActivity extends Activity implements View.OnClickListener {
    private Toolbar toolbar;
    private WebView webView;
    private HashMap params;
    private String launchUrl;
    private String title;
    private ProgressBar loadingView;
    private String provider;

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("activity_title", title);
        intent.putExtra("launch_url", url);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_webview);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("activity_title");
            launchUrl = extras.getString("launch_url");
            // "params" and "provider" are optional extras that start() never sets.
            params = (HashMap) extras.getSerializable("params");
            provider = (String) extras.getString("provider", "");
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        loadingView = (ProgressBar) findViewById(R.id.emptyView);
        // Network is checked once. When offline, webView is never set up and only the dialog and
        // title appear.
        if(StringUtils.isNetworkAvailable(getApplicationContext())) {
            // The builder adds nothing, so formedUri is launchUrl parsed and rebuilt.
            Uri.Builder uriBuilder = Uri.parse(launchUrl).buildUpon();

            final Uri formedUri = uriBuilder.build();
            webView = (WebView) findViewById(R.id.webViewSelect);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The spinner hides after the first finished page and stays hidden during
                    // later navigations.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }

                //Show the webview content in the activity window
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both branches return true, so the WebView never handles navigation on its
                    // own. Loading through view.loadUrl keeps every page inside this activity.
                    if (url.startsWith("back:selfServe") || url.startsWith("back:transport")) {
                        finish();
                        return true;
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(formedUri.toString());
        } else {
            showErrorDialog(getString(R.string.failure_header_uh_oh), getString(R.string.no_internet_dialog_text));
        }
        // Runs after either branch, so the title appears even when offline.
        toolbar.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled, so any click routed here only logs an error.
        switch (v.getId()) {
            default:
                OLog.e("Click on unknown view");
                break;
        }
    }

    /**
     * Toolbar navigation closes the activity.
     */
    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * Builds the dialog from a custom layout with a header, a message and an OK button. OK only
     * dismisses the dialog and leaves the activity open.
     */
    private void showErrorDialog(String title, String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_dialog_ok_button, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        ((TextView) view.findViewById(R.id.item_header)).setText(title);
        ((TextView) view.findViewById(R.id.item_message)).setText(message);
        view.findViewById(R.id.button_ok).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }
}
