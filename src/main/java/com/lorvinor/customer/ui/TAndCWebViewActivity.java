/*
 * Shows the terms page whose address comes from a string resource. The plain WebViewClient makes
 * the WebView load the page and any followed links itself, instead of handing them to another app.
 */
package com.lorvinor.customer.ui;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvinor.customer.R;

/**
 * This Activity is used to load T & C Weblink in a webview.
 */
public class TAndCWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_and_c);
        WebView termsAndConditionsWebView = (WebView) findViewById(R.id.wv_t_and_c);
        termsAndConditionsWebView.setWebViewClient(new WebViewClient());
        termsAndConditionsWebView.loadUrl(getString(R.string.ola_t_and_c_link_text));
    }
}
