/*
 * Hosts a web-based KYC flow in a WebView and lets the page drive native features through a
 * JavaScript bridge named JSInterface. Once the session is ready, the intent's URL is POSTed with
 * the intent's parameters plus device and auth fields; a later session renewal instead pushes a
 * fresh token into the page. The bridge methods that start the camera, open links, close the
 * screen, refresh the token or start SMS reading act only while a page of the loaded URL's origin
 * is shown. Custom-scheme navigations are turned by the web view client into result codes, exits
 * or other activities.
 */
package com.lorvinor.olamoneyrest.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.utils.AlertDialogHelper;
import com.lorvinor.olamoneyrest.utils.ConnectivityHelper;
import com.lorvinor.olamoneyrest.utils.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Self serve activity to handle hybrid part of WEB-KYC.
 */
public class KYCActivity extends OlaMoneyBaseActivity {
    private static final String TAG = "KYCActivity";
    private String pageUrl;
    private ProgressBar progressBar;
    private WebView webView;
    private ViewStub viewStub;
    private View sadFaceView;
    /**
     * Raw map from the intent's "params" extra; the device and auth fields are added to it before
     * it is POSTed.
     */
    private HashMap params;
    /**
     * True while the page reports a postpaid KYC step; it makes back presses and exits ask for
     * confirmation.
     */
    private boolean isPostpaid;
    /**
     * Set by the bridge's refreshToken so the next session callback pushes the token to the page
     * instead of reloading it.
     */
    private boolean pendingTokenRefresh;
    /**
     * Set on create and on each new intent; the next session callback consumes it and loads the
     * page.
     */
    private boolean pendingLoad;
    private BroadcastReceiver smsReceiver;
    // The page the web view shows, kept as each page starts: the bridge runs on a web view thread, where the web
    // view can't be asked.
    private volatile String shownUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_serve_om_web_view);
        progressBar = findViewById(R.id.progressBarSelfServe);
        webView = findViewById(R.id.webViewSelfServe);
        viewStub = findViewById(R.id.sad_face_viewstub);
        // Nothing is loaded here; the page waits for onSessionReady or onSessionRenewed so the
        // access token is available when the query is built.
        pendingLoad = true;

    }

    @Override
    public void onSessionReady() {
        loadPendingContent();
    }

    @Override
    public void onSessionRenewed() {
        loadPendingContent();
    }

    private void loadPendingContent() {
        // A token refresh takes priority, so a renewal asked for by the page never reloads it;
        // each flag is cleared before acting so one callback does one job.
        if (pendingTokenRefresh) {
            pendingTokenRefresh = false;
            // The token is spliced into a javascript: URL, which calls the page's setAuthToken
            // function in the current page.
            webView.loadUrl("javascript:setAuthToken('" + OlaClient.getInstance(this).getAccessToken() + "')");
        } else if (pendingLoad) {
            pendingLoad = false;
            initFromIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) { //NOSONAR
        super.onNewIntent(intent);
        setIntent(intent);
        // Blanks the old page at once; the new intent's content is loaded only by the next session
        // callback, because pendingLoad is set again.
        webView.loadUrl("about:blank");
        pendingLoad = true;
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, pageUrl and params keep whatever values they already held; params falls
        // back to an empty map only when still null.
        if (extras != null) {
            pageUrl = extras.getString("url", "");
            params = (HashMap) extras.getSerializable("params");
        }
        if (params == null) {
            params = new HashMap();
        }
        setupWebView();
    }

    /**
     * Writes into the given map, so keys already present with these names are overwritten; the
     * token and encrypted id come from OlaClient at call time.
     */
    public void addDeviceParams(Map<String, String> params) {
        params.put("app_version", OlaMoneySdk.sOlaMoneyVersionName);
        params.put("os_name", "Android");
        params.put("manufacturer", android.os.Build.MANUFACTURER);
        params.put("model", android.os.Build.MODEL);
        params.put("os_version", android.os.Build.VERSION.RELEASE);
        params.put("interceptCreditAcceptUrl", String.valueOf(true));
        params.put("camera_count", String.valueOf(Camera.getNumberOfCameras()));
        OlaClient olaClient = OlaClient.getInstance(this);
        params.put("user_id", olaClient.getEncryptedId());
        params.put("authorization", olaClient.getAccessToken());
    }

    /**
     * Joins entries as key=value pairs separated by '&', each side form-encoded; for example
     * {"name": "a b", "id": ""} gives "name=a+b&id=" in the map's iteration order, and a null map
     * gives "".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("&");
                }
                try {
                    stringBuilder.append(String.format("%s=%s",
                            urlEncode(entry.getKey()), urlEncode(entry.getValue())));
                } catch(UnsupportedEncodingException e) {
                    LogHelper.warn(TAG, "UTF-8 encoding not supported" + e.getMessage());
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Null and empty strings both encode to "", so a missing value still produces "key=".
     */
    private static String urlEncode(String string) throws  UnsupportedEncodingException {
        return URLEncoder.encode(TextUtils.isEmpty(string) ? "" : string, "UTF-8");
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        addDeviceParams(params);
        // The query is sent as the POST body rather than appended to the URL.
        String paramsString = buildQuery(params);
        webView.postUrl(pageUrl, toUtf8Bytes(paramsString));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every method of this activity marked @JavascriptInterface becomes callable from page
        // script as JSInterface.<name>.
        webView.addJavascriptInterface(this, "JSInterface");
        webView.setWebViewClient( new KycWebViewClient() );
        webView.setWebChromeClient(new WebChromeClient());
    }

    /** Whether the page shown is of the loaded page's origin, the only one the bridge serves. */
    private boolean isOwnPageShown() {
        // String.valueOf turns a null URL into "null", which parses with no host, so nothing
        // matches before the first page starts or when pageUrl is unset.
        Uri shown = Uri.parse(String.valueOf(shownUrl)), own = Uri.parse(String.valueOf(pageUrl));
        return own.getHost() != null && own.getHost().equals(shown.getHost())
                && own.getScheme().equals(shown.getScheme()) && own.getPort() == shown.getPort();
    }

    @JavascriptInterface
    public void capturePhotos(String action) {
        if (!isOwnPageShown()) {
            return;
        }
        // The page's action string is handed to the camera screen unchanged as the "data" extra.
        Intent intent = new Intent(getBaseContext(), CameraActivity.class);
        intent.putExtra("data", action);
        startActivity(intent);
    }

    @JavascriptInterface
    public void handleExternalUrl(String url) {
        // Only http and https URLs are opened, and only when some activity can handle them, so
        // startActivity is never reached without a target.
        if (isOwnPageShown() && !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void showBottomSheetAndClose(String action) {
        if (!isOwnPageShown()) {
            return;
        }
        // 406 is the result code the caller receives together with the page's action string under
        // "bottomsheet_detail".
        setResult(406, new Intent().putExtra("bottomsheet_detail", action));
        finish();
    }

    @JavascriptInterface
    public void refreshToken() {
        if (!isOwnPageShown()) {
            return;
        }
        // The flag must be set before the request so the resulting session callback pushes a token
        // rather than reloading the page.
        pendingTokenRefresh = true;
        requestSessionRefresh();
    }

    @JavascriptInterface
    public String getSignatureForSMS() {
        // Outside debug builds the page always gets an empty string.
        if (OlaMoneySdk.olaDebug) {
            ArrayList<String> tokens = getAppSignatures();
            if (tokens != null && !tokens.isEmpty()) {
                return tokens.get(0);
            }
        }
        return "";
    }

    @JavascriptInterface
    public synchronized void startReadingForSMS(final String filter) {
        if (!isOwnPageShown()) {
            return;
        }
        // Any earlier receiver is removed first, so at most one is held and a new filter replaces
        // the old one.
        stopReadingForSMS();
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = null;
                    if (extras != null) {
                        smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    }
                    if (smsRetrieverStatus != null) {
                        switch (smsRetrieverStatus.getStatusCode()) {
                            case CommonStatusCodes.SUCCESS:
                                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                                // The filter is a regular expression and the first match is the
                                // OTP; for example "\\d{6}" on "Your code is 123456" gives
                                // "123456".
                                Pattern pattern = Pattern.compile(filter);
                                Matcher matcher = pattern.matcher(message);
                                String otp = null;
                                if (matcher.find()) {
                                    otp = matcher.group();
                                }
                                if (!TextUtils.isEmpty(otp)) {
                                    // Reading stops after the first OTP found; a message with no
                                    // match leaves the receiver listening.
                                    stopReadingForSMS();
                                    webView.loadUrl("javascript:fillOtp('" + otp + "')");
                                }
                                break;
                            // A timeout is only logged; the receiver stays registered until
                            // stopReadingForSMS or onStop.
                            case CommonStatusCodes.TIMEOUT:
                                LogHelper.debug(TAG, "Sms reviver timeout.");
                                break;
                        }
                    }
                }
            }
        };
        Task<Void> task =
                SmsRetriever.getClient(this).startSmsRetriever();
        // The receiver is registered only once the retriever has started; on failure it is created
        // but never registered.
        task.addOnSuccessListener(this::onSmsRegistered).addOnFailureListener(KYCActivity::onSmsRegisterFailed);
    }

    /**
     * Registers whichever receiver the field holds when the retriever's start succeeds, under the
     * same lock as start and stop.
     */
    private synchronized void onSmsRegistered(Void result) {
        LogHelper.debug(TAG, "Successfully registered sms Retriever");
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsReceiver, smsFilter);
    }

    private static void onSmsRegisterFailed(Exception exception) {
        LogHelper.error(TAG, "Failed is registering sms Retriever", exception);
    }

    @JavascriptInterface
    public synchronized void stopReadingForSMS() {
        if (smsReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered, which happens when the retriever had not started yet.
                unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
            smsReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With no history, or during a postpaid step, back means leaving, which may ask for
        // confirmation.
        if (!webView.canGoBack() || isPostpaid) {
            confirmExit();
        } else if (!ConnectivityHelper.isNetworkAvailable(this)
                && sadFaceView != null && sadFaceView.getVisibility() == View.VISIBLE) {
            confirmExit();
        } else {
            // The error view is hidden before going back so the previous page is visible.
            if (sadFaceView != null && sadFaceView.getVisibility() == View.VISIBLE) {
                sadFaceView.setVisibility(View.GONE);
            }
            webView.goBack();
        }
    }

    private void confirmExit() {
        // Only the postpaid flow asks first; OK finishes, while Cancel has no listener and just
        // closes the dialog.
        if (isPostpaid) {
            AlertDialogHelper.showDialog(this, getString(R.string.alert),
                    getString(R.string.postpaid_back_message),
                    getString(R.string.ok), this::onExitConfirmed, getString(R.string.cancel), null);
        } else {
            finish();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private class KycWebViewClient extends WebViewClient {

        /**
         * Returning true stops the web view from loading the URL; any scheme not listed here
         * returns false and loads normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            if (url.startsWith("back:selfServe")) {
                confirmExit();
                handled = true;
            } else if (url.startsWith("credit:activated")) {
                OlaClient olaClient = OlaClient.getInstance(KYCActivity.this);
                olaClient.sendAction("PROFILE_UPDATE");
                handled = true;
            } else if (url.startsWith("postpaid:init")) {
                isPostpaid = false;
                handled = true;
            } else if (url.startsWith("postpaid:kyc")) {
                isPostpaid = true;
                // 404 marks that the flow entered postpaid KYC; 405 replaces it when postpaid
                // completes.
                setResult(404);
                handled = true;
            } else if (url.startsWith("postpaid:complete")) {
                isPostpaid = false;
                setResult(405);
                handled = true;
            } else if (url.startsWith("pp:dashboard")) {
                // The exit check runs first, then the postpaid screen is started by class name; if
                // that class is not in the app, nothing more happens.
                confirmExit();
                handled = true;
                try {
                    Intent intent = new Intent(KYCActivity.this,
                            Class.forName("com.lorvinor.customer.olamoney.activities.OMPostpaidActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    // silently ignore
                }
            } else if (url.startsWith("intent://")) {
                try {
                    // Component and selector are cleared and the browsable category added, so the
                    // target is picked from the intent's action, data and categories and must
                    // accept browsable intents.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        handled = true;
                    } else {
                        // Takes the text after S.browser_fallback_url= up to the next ';', decodes
                        // it and loads it in this web view.
                        Pattern p = Pattern.compile("S\\.browser_fallback_url=(.*?);");
                        Matcher m  = p.matcher(url);
                        if(m.find()) {
                            String fallbackUrl = m.group(1);
                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                String decodedFallbackUrl = URLDecoder.decode(fallbackUrl, "UTF-8");
                                webView.loadUrl(decodedFallbackUrl);
                                handled = true;
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    // On a parse or decode failure handled stays false, so the web view tries to
                    // load the URL itself.
                    LogHelper.error(TAG, "URISyntaxException");
                } catch (UnsupportedEncodingException e) {
                    LogHelper.error(TAG, "UnsupportedEncodingException");
                }
            } else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(emailIntent);
                handled = true;
            } else if (url.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(callIntent);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Kept so the bridge can check which origin is shown from its own thread.
            shownUrl = url;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures show the error view; failed images or scripts leave the
            // page in place.
            if (!isFinishing() && request != null && request.isForMainFrame()) {
                showErrorView();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // WebResourceRequest.isForMainFrame needs API 21, hence the version check.
            if (!isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && request != null && request.isForMainFrame()) {
                showErrorView();
            }
        }
    }

    private void showErrorView() {
        // A ViewStub can be inflated only once, so later errors just make the already inflated
        // view visible again.
        if (sadFaceView == null) {
            sadFaceView = viewStub.inflate();
        }else{
            sadFaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the application signatures for package.
     *
     * @return a list of appropriately hashed signatures.
     */
    public ArrayList<String> getAppSignatures() {
        // Returns an empty list when the package cannot be found; signatures whose hash fails are
        // skipped.
        ArrayList<String> appSignatures = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                String hash = hashSignature(packageName, signature.toCharsString());
                if (hash != null) {
                    appSignatures.add(String.format( "%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.error(TAG, "Unable to find package to obtain hash.", e);
        }
        return appSignatures;
    }

    private String hashSignature(String packageName, String signature)
    {
        // The hashed text is the package name, one space, then the signature's character form.
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(toUtf8Bytes(appInfo));
            byte[] hashSignature = messageDigest.digest();

            // truncated to the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);
            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            // Nine bytes encode to twelve Base64 characters without padding; keeping the first
            // eleven gives the hash length SMS Retriever messages carry.
            base64Hash = base64Hash.substring(0, 11);
            return base64Hash;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private byte[] toUtf8Bytes(String data) {
        // StandardCharsets exists only from API 19; earlier versions use the charset name, and an
        // encoding failure yields an empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return data.getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                return data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException exception) {
                return new byte[0];
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the SMS receiver whenever the screen stops, so reading never continues in
        // the background.
        stopReadingForSMS();
    }
}
