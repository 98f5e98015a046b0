package com.lorvinor.customer.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.BranchEventLogger;
import yoda.analytics.FireBaseAnalytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConnectivityChangedEvent;
import com.lorvinor.customer.model.GeolocationPrompt;
import com.lorvinor.customer.permission.CallPermissionManager;
import com.lorvinor.customer.permission.ContactsPermissionManager;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.permission.PermissionEntry;
import com.lorvinor.customer.ui.utils.JsBridge;
import com.lorvinor.customer.ui.utils.JsCallback;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerManager;
import com.lorvinor.firebase.api.FirebaseApi;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.extensions.ContactExtensionsKt;
import yoda.extensions.ToastExtensionsKt;
import yoda.rearch.core.rideservice.discovery.analytics.PwaAnalytics;
import yoda.rearch.models.AnalyticsEvent;
import yoda.rearch.utils.PwaNavigator;
import yoda.utils.DownloadHandler;
import yoda.utils.ObjectsUtils;
import yoda.utils.WebJsUtils;
import yoda.web.UpiIntentWebValidation;

/**
 * Implements JsCallback so the JsBridge added in onCreate can deliver page messages to
 * onWebToNative.
 */
public class SelfServeActivity extends AppCompatActivity implements JsCallback {
    private static final String LOG_TAG = "SelfServeActivity";
    protected WebView webView;
    /**
     * Sent with every PwaAnalytics.trackPwaLoad call. It starts empty and is protected, so a
     * subclass can set it.
     */
    protected String pageId = "";
    /**
     * The page loadWebPage requests and the reference origin for isLoadedOrigin. It comes from the
     * url extra and stays null if the intent has no extras.
     */
    protected String url;
    /**
     * Form body: when it is non-empty the page is POSTed instead of fetched, and back:reload
     * passes it on to the reopened screen.
     */
    protected String postParams;
    protected String source;
    private ProgressBar progressBar;
    private ViewStub errorStub;
    /**
     * When true, onPageFinished flushes CookieManager so cookies the page set are written to
     * storage.
     */
    private boolean syncCookies;
    /**
     * From the stop_show_failure_view extra. When true, onCreate inflates the stub with a server
     * message, and the error callbacks and onEvent stop making it visible.
     */
    private boolean hideFailureView;
    /**
     * Holds the page's file-chooser callback from onShowFileChooser until the request 111 result
     * arrives. It is then cleared.
     */
    private FileChooserHandler fileChooserCallback;
    /**
     * The last geolocation prompt, kept so onLocationPermissionResult can answer it after the
     * system dialog closes.
     */
    private GeolocationPrompt geolocationRequest;
    /**
     * Set by onPageStarted and onPageFinished. When a load was triggered but never completed,
     * onBackPressed logs an aborted load and then resets both flags.
     */
    private boolean pwaLoadTriggered = false;
    private boolean pwaLoadCompleted = false;
    /**
     * The full tel: URL from shouldOverrideUrlLoading, prefix included. It is held until
     * onCallPermissionResult dials it.
     */
    private String pendingPhoneNumber;
    /**
     * Appended after '&' to postParams in loadWebPage, and only when postParams is also non-empty.
     */
    private String deeplinkParams;
    private DownloadHandler downloadListener = new DownloadHandler(this);
    /**
     * Created on the first initiate_turbo action and reused for later ones, bound to this WebView.
     */
    private TurboPaymentBridge turboController = null;
    private ContactsPermissionManager locationPermissionHelper;
    private CallPermissionManager callPermissionHelper;

    private String[] locationPermissions = PermissionController.LOCATION_PERMISSIONS;
    /**
     * Built while the activity is constructed. Results arrive in onLocationPermissionResult, which
     * answers the pending geolocation prompt.
     */
    private ActivityResultLauncher<String[]> locationPermissionLauncher =
            PermissionController.INSTANCE.requestPermissionsWithoutPrimer(locationPermissions,this,this::onLocationPermissionResult);
    private String[] callPermissions = PermissionController.CALL_PERMISSIONS;
    /**
     * Results arrive in onCallPermissionResult, which dials pendingPhoneNumber when access is
     * granted.
     */
    private ActivityResultLauncher<String[]> callPermissionLauncher =
            PermissionController.INSTANCE.requestPermissionsWithoutPrimer(callPermissions,this,this::onCallPermissionResult);

    /**
     * The error callbacks and onEvent check this before they show the error stub.
     */
    public boolean shouldShowFailureView() {
        return !hideFailureView;
    }

    /**
     * The bridge passes an action name and a JSON payload. Empty actions are dropped; others are
     * logged as web_to_native and posted to the UI thread, because JavaScript interface calls
     * arrive off the main thread and handleWebAction uses the WebView.
     */
    @Override
    public void onWebToNative(String action, String data, String jsonObject) {
        if (ObjectsUtils.isNotEmpty(action)) {
            HashMap<String, String> analyticsMap = new HashMap<>();
            analyticsMap.put("action_name", action);
            Analytics.trackEvent("web_to_native", analyticsMap);
            runOnUiThread(() -> handleWebAction(action, jsonObject));
        }
    }

    /** Whether a page is of the origin of the page this screen loaded, the only one its bridge and grants serve. */
    private boolean isLoadedOrigin(Uri page) {
        // String.valueOf turns a null url into the text "null", which parses to a Uri with no
        // host, so the check fails.
        Uri loaded = Uri.parse(String.valueOf(url));
        return page != null && loaded.getHost() != null && loaded.getHost().equals(page.getHost())
                && loaded.getScheme().equals(page.getScheme()) && loaded.getPort() == page.getPort();
    }

    private void handleWebAction(final String action, final String jsonObject) {
        // Uses the WebView's current URL, not the first one loaded, so once the page has navigated
        // to another origin every bridge action is ignored.
        if (!isLoadedOrigin(Uri.parse(String.valueOf(webView.getUrl())))) {
            return;
        }
        switch (action) {
            case "make_call":
                // Each contact action parses the payload as a string map and reads its data key.
                // error_reason moves from Json Object is null, to Json Map is empty, to a
                // field-specific message as each check passes, and is empty on success.
                boolean makeCallSuccess = false;
                String makeCallErrorReason = "Json Object is null";
                if (ObjectsUtils.isNotEmpty(jsonObject)) {
                    makeCallErrorReason = "Json Map is empty";
                    String phoneNumber;
                    Gson gson = new Gson();
                    // mapFromJson turns malformed JSON into null instead of throwing, so a bad
                    // payload does not escape this switch.
                    Map<String, String> contactMap = mapFromJson(gson, jsonObject, new MakeCallTypeToken(this).getType());
                    if (ObjectsUtils.isNotEmptyMap(contactMap)) {
                        phoneNumber = contactMap.get("data");
                        if (ObjectsUtils.isNotEmpty(phoneNumber)) {
                            // Success here means the permission flow was started, not that a call
                            // was placed.
                            requestCallPermission(phoneNumber);
                            makeCallErrorReason = "";
                            makeCallSuccess = true;
                        } else {
                            makeCallErrorReason = "Phone Number is null";
                        }
                    }
                }
                HashMap<String, String> makeCallMap = new HashMap<>();
                makeCallMap.put("success", StringUtils.toBooleanString(makeCallSuccess));
                makeCallMap.put("error_reason", StringUtils.toStringValue(makeCallErrorReason));
                Analytics.trackEvent("make_call_clicked", makeCallMap);
                break;
            case "send_mail":
                boolean sendEmailSuccess = false;
                String sendMailErrorReason = "Json Object is null";
                if (ObjectsUtils.isNotEmpty(jsonObject)) {
                    sendMailErrorReason = "Json Map is empty";
                    Gson gson = new Gson();
                    Map<String, String> contactMap = mapFromJson(gson, jsonObject, new SendMailTypeToken(this).getType());
                    if (ObjectsUtils.isNotEmptyMap(contactMap)) {
                        String emailId = contactMap.get("data");
                        if (ObjectsUtils.isNotEmpty(emailId)) {
                            // sendEmail opens a mailto: intent. The address is not checked beyond
                            // being non-empty.
                            sendEmail(emailId);
                            sendMailErrorReason = "";
                            sendEmailSuccess = true;
                        } else {
                            sendMailErrorReason = "Email Id is null";
                        }
                    }
                }
                HashMap<String, String> sendMailMap = new HashMap<>();
                sendMailMap.put("success", StringUtils.toBooleanString(sendEmailSuccess));
                sendMailMap.put("error_reason", StringUtils.toStringValue(sendMailErrorReason));
                Analytics.trackEvent("send_mail_clicked", sendMailMap);
                break;
            case "share_text":
                boolean shareTextSuccess = false;
                String shareTextErrorReason = "Json Object is null";
                if (ObjectsUtils.isNotEmpty(jsonObject)) {
                    shareTextErrorReason = "Json Map is empty";
                    Gson gson = new Gson();
                    Map<String, String> contactMap = mapFromJson(gson, jsonObject, new ShareTextTypeToken(this).getType());
                    if (ObjectsUtils.isNotEmptyMap(contactMap)) {
                        String textToBeShared = contactMap.get("data");
                        if (ObjectsUtils.isNotEmpty(textToBeShared)) {
                            // Opens the system chooser with the text as EXTRA_TEXT.
                            shareText(textToBeShared);
                            shareTextErrorReason = "";
                            shareTextSuccess = true;
                        } else {
                            shareTextErrorReason = "Sharable text is null";
                        }
                    }
                }
                HashMap<String, String> shareTextMap = new HashMap<>();
                shareTextMap.put("success", StringUtils.toBooleanString(shareTextSuccess));
                shareTextMap.put("error_reason", StringUtils.toStringValue(shareTextErrorReason));
                Analytics.trackEvent("send_text_clicked", shareTextMap);
                break;
            case "choose_contact":
                // Starts the contacts request through ContactsPermissionManager. The payload is
                // not read for this action.
                requestLocationPermission();
                Analytics.trackEvent("choose_contact_clicked");
                break;
            case "social_media_notification_preference_change":
                Analytics.trackEvent("social_media_permissions");
                break;

            case "web_refresh_token":
                // refreshWebToken is the callback, so the page gets the current session id once
                // PwaNavigator.openPwa runs it.
                PwaNavigator.openPwa(this, "self_serve_activity", this::refreshWebToken);
                break;
            case "branchEvent":
                try {
                    // Gson returns null for a null payload, so getEventName then throws, and the
                    // catch logs NullPointerException as the reason.
                    final AnalyticsEvent analyticsEvent2 = new Gson().fromJson(jsonObject, AnalyticsEvent.class);
                    if (analyticsEvent2.getEventName() != null) {
                        // The same event name and attributes go to both Branch and Firebase.
                        BranchEventLogger.INSTANCE.logFilteredEvent(analyticsEvent2.getEventName(), analyticsEvent2.getAttributes());
                        FireBaseAnalytics.logEventWithParams(analyticsEvent2.getEventName(), analyticsEvent2.getAttributes());
                    } else
                        trackBranchEventFailure(jsonObject, "EventNameEmpty");
                } catch (final Exception e) {
                    trackBranchEventFailure(jsonObject, e.getClass().getSimpleName());
                }
                break;
            case "appsFlyerEvent":
                try {
                    // The callback gets success, the event name and its params. A success with an
                    // empty name is dropped without logging a failure.
                    AppsFlyerManager.Companion.trackPwaEvent(jsonObject, (success, eventName, eventParams) -> {
                        if (success) {
                            if(ObjectsUtils.isNotEmpty(eventName)) {
                                FireBaseAnalytics.logEventWithParams(eventName, eventParams);
                            }
                        } else {
                            trackBranchEventFailure(jsonObject, "AppsFlyer EventNameEmpty");
                        }
                        return Unit.INSTANCE;
                    });
                } catch (final Exception e) {
                    trackBranchEventFailure(jsonObject, e.getClass().getSimpleName());
                }
                break;
            case "initiate_turbo":
                PwaRazorpayAnalytics pwaRazorpayAnalytics = new PwaRazorpayAnalytics();
                if (null == turboController) {
                    turboController = new TurboPaymentBridge(webView, pwaRazorpayAnalytics);
                }
                try {
                    // Besides the origin check above, the current page URL must pass the bridge's
                    // own whitelist for this action before a payment starts.
                    if (turboController.isUrlWhitelisted("initiate_turbo", webView.getUrl())) {
                        turboController.startPayment(jsonObject);
                    } else {
                        TurboPaymentBridge.Companion.log("Url validation failed " + webView.getUrl());
                        turboController.reportFailure("Url validation failed " + webView.getUrl());
                    }
                } catch (Exception exception) {
                    TurboPaymentBridge.Companion.log("Exception " + exception.getLocalizedMessage());
                    turboController.reportFailure("Exception " + exception.getLocalizedMessage());
                }
                break;
        }
    }

    /**
     * Returns Unit to fit the Kotlin callback given to PwaNavigator.openPwa. It reads the session
     * id from the app's auth store at call time.
     */
    private Unit refreshWebToken() {
        HashMap<String, String> params = buildSuccessParams();
        Analytics.trackEvent("web_refresh_token", params);
        sendTokenToWeb(((OlaApp) OlaApp.instance).getAuthManager().getStore().getSessionId());
        return Unit.INSTANCE;
    }

    /**
     * Receives pendingPhoneNumber, which still carries its tel: prefix.
     */
    private void dialPhoneNumber(final String phoneNumber) {
        PermissionController.launchPhoneNumberInDialPad(this, phoneNumber);
    }

    /**
     * Opens a mailto: URI built from the address. With no app to handle it, the
     * ActivityNotFoundException is only logged.
     */
    private void sendEmail(String emailId) {
        if (ObjectsUtils.isNotEmpty(emailId)) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailId));
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                OLog.e(e.getMessage());
            }
        } else {
            Toast.makeText(this, R.string.email_is_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The ACTION_SEND intent is wrapped in a chooser with no title, so the user picks the target
     * app each time.
     */
    private void shareText(String textToBeShared) {
        if (ObjectsUtils.isNotEmpty(textToBeShared)) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, textToBeShared);
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, null));
        } else {
            Toast.makeText(SelfServeActivity.this, R.string.shared_text_is_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the manager on first use with this activity's result registry, then reuses it for
     * later calls.
     */
    private void requestCallPermission(final String phoneNumber) {
        if (callPermissionHelper == null) {
            callPermissionHelper = new CallPermissionManager(this, getActivityResultRegistry());
        }
        callPermissionHelper.callNumber(phoneNumber);
    }

    /**
     * Creates the contacts manager on first use, as requestCallPermission does, then asks it for
     * contacts.
     */
    private void requestLocationPermission() {
        if (locationPermissionHelper == null) {
            locationPermissionHelper = new ContactsPermissionManager(this, getActivityResultRegistry());
        }
        locationPermissionHelper.requestContacts();
    }

    /**
     * Runs after the location dialog whatever its outcome. grantLocationPermission checks the app
     * permission again, so a denial reaches the page as false.
     */
    private void onLocationPermissionResult(final List<PermissionEntry> permissions, final boolean hasAppLevelAccess) {
        if (geolocationRequest != null && geolocationRequest.getOrigin() != null && geolocationRequest.getCallback() != null) {
            grantLocationPermission(geolocationRequest.getOrigin(), geolocationRequest.getCallback());
        }
    }

    private void grantLocationPermission(final String origin, final GeolocationPermissions.Callback callback) {
        // The last argument false tells WebView not to retain the decision, so the page will be
        // asked again on a later request.
        callback.invoke(origin, PermissionController.checkAppAllLocationPermission(), false);
    }

    /**
     * Dials only when access was granted. On denial, pendingPhoneNumber stays set until the next
     * tel: link replaces it.
     */
    private void onCallPermissionResult(final List<PermissionEntry> permissions, final boolean hasAppLevelAccess) {
        if (hasAppLevelAccess) {
            dialPhoneNumber(pendingPhoneNumber);
            pendingPhoneNumber = null;
        }
    }

    /**
     * Hides the error stub, issues the request, then sets up the settings, download listener and
     * both clients. onEvent runs it again when connectivity returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage() {
        errorStub.setVisibility(View.GONE);
        try {
            if (ObjectsUtils.isNotEmpty(postParams) && ObjectsUtils.isNotEmpty(deeplinkParams)) {
                // Example: postParams a=1 and deeplinkParams b=2 give the body a=1&b=2.
                String newPostParams = postParams + "&" + deeplinkParams;
                // UTF-8 is always available in Java, so the UnsupportedEncodingException catch
                // below is there to satisfy the checked signature.
                webView.postUrl(url, newPostParams.getBytes("UTF-8"));
            } else if (ObjectsUtils.isNotEmpty(postParams)) {
                webView.postUrl(url, postParams.getBytes("UTF-8"));
            } else {
                // With no POST body the url is fetched with a plain GET.
                webView.loadUrl(url);
            }
            PwaAnalytics.trackSelfServePageLoad(url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            // Downloads the page starts are handed to DownloadHandler instead of being ignored by
            // the WebView.
            webView.setDownloadListener(downloadListener);

            // All navigation decisions, progress and error display go through PwaWebViewClient
            // below.
            webView.setWebViewClient(new PwaWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                    // Each chooser request replaces the stored handler, and its result arrives in
                    // onActivityResult under request code 111.
                    fileChooserCallback = new FileChooserHandler(filePathCallback);
                    return fileChooserCallback.openFileChooser(this::launchChooserIntent);
                }

                @Override
                public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    // keep origin and callback to answer once the permission result arrives
                    geolocationRequest = new GeolocationPrompt(origin, callback);
                    if (PermissionController.checkAppAllLocationPermission()) {
                        // grant location immediately if app has all location permission
                        callback.invoke(origin, true, false);
                    } else {
                        // request for location permission
                        PermissionController.INSTANCE.requestPermissionsWithoutPrimerLaunch(locationPermissions, locationPermissionLauncher);
                    }
                }

                //web html permission requests: granted only to the origin of the loaded page, the camera and the
                //microphone only while the app holds their permission; anything else is denied
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Resources other than video and audio capture map to no Android permission
                    // and are added as granted. Camera and microphone are added only while CAMERA
                    // or RECORD_AUDIO is held.
                    List<String> granted = new ArrayList<>();
                    for (String resource : request.getResources()) {
                        String permission = PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) ? Manifest.permission.CAMERA
                                : PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) ? Manifest.permission.RECORD_AUDIO : null;
                        if (permission == null || PermissionController.checkPermission(permission)) {
                            granted.add(resource);
                        }
                    }
                    // A partial grant is allowed: camera plus microphone with only CAMERA held
                    // grants the camera alone. A request from another origin, or one left with
                    // nothing granted, is denied.
                    if (isLoadedOrigin(request.getOrigin()) && !granted.isEmpty()) {
                        request.grant(granted.toArray(new String[0]));
                    } else {
                        request.deny();
                    }
                }

                // Request code 111 ties the chooser result back to fileChooserCallback in
                // onActivityResult.
                private Unit launchChooserIntent(Intent intent) {
                    SelfServeActivity.this.startActivityForResult(intent, 111);
                    return Unit.INSTANCE;
                }
            });
        } catch (UnsupportedEncodingException e) {
            OLog.e(e.getMessage());
        }
    }

    /**
     * Fixed success and is_fragment values sent with the web_refresh_token event.
     */
    private HashMap<String, String> buildSuccessParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", StringUtils.toStringValue("true"));
        params.put("is_fragment", StringUtils.toStringValue("false"));
        return params;
    }

    /**
     * Wraps the token as a {"token": ...} JSON object and passes it to the page's
     * web_refresh_token callback through WebJsUtils.
     */
    private void sendTokenToWeb(String newToken) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", newToken);
        Gson gson = new Gson();
        String jsonData = gson.toJson(map);
        WebJsUtils.invokeJsCallback(webView, "web_refresh_token", "nativeToWeb", jsonData);
    }

    /**
     * If this activity is the task root, the splash screen is started before finishing. The
     * analytics call logs the simplified page URL, or an empty string when there is no WebView.
     */
    @Override
    public void finish() {
        if (isTaskRoot()) {
            startActivity(new Intent(this, NewSplashActivity.class));
        }
        PwaAnalytics.trackSelfServeFinished(webView != null ? getSimplifiedUrl(webView.getUrl()) : "", false);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first; the activity closes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (pwaLoadTriggered && !pwaLoadCompleted) {
                //rare case where aborted before webview loaded
                PwaAnalytics.trackPwaLoad(this.pageId, PwaAnalytics.PwaLoadStatus.PWA_LOAD_ABORTED, getSimplifiedUrl(webView.getUrl()));
            }
            finish();
            // The flags are reset after finish() so a later back press does not log the same abort
            // again.
            pwaLoadTriggered = false;
            pwaLoadCompleted = false;
        }
        // This runs after both branches, so it is logged even after finish().
        PwaAnalytics.trackDeviceBack(getSimplifiedUrl(webView.getUrl()), webView.canGoBack());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Missing string extras default to empty and missing booleans to false. With no extras
            // at all, the fields keep their initial values.
            this.url = extras.getString("url", "");
            this.postParams = extras.getString("params", "");
            this.syncCookies = extras.getBoolean("cookie_sync");
            this.hideFailureView = extras.getBoolean("stop_show_failure_view");
            this.source = extras.getString("Source", "");
            this.deeplinkParams = extras.getString("deeplink_params", "");
        }
        setContentView(R.layout.self_serve_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBarSelfServe);
        webView = (WebView) findViewById(R.id.webViewSelfServe);
        errorStub = (ViewStub) findViewById(R.id.stub_sad_error);
        // With the failure view turned off, the stub is inflated up front and shows the server
        // message instead of its default text.
        if (hideFailureView) {
            View smallErrorView = errorStub.inflate();
            final AppCompatTextView textView = (AppCompatTextView) smallErrorView.findViewById(R.id.no_internet_error_text);
            textView.setText(getResources().getString(R.string.unable_to_connect_server));
        }
        // The bridge is added before the first load, so page script can call OlaJSNativeBridge
        // from the start; handleWebAction checks the page origin on every call.
        webView.addJavascriptInterface(new JsBridge(this), "OlaJSNativeBridge");
        // Offline at start, the stub is shown whatever hideFailureView says. A later connectivity
        // event can load the page.
        if (StringUtils.isNetworkConnected(getApplicationContext())) {
            loadWebPage();
        } else {
            errorStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is the file-chooser result started by launchChooserIntent.
        if (requestCode == 111) {
            // result of the web file chooser
            fileChooserCallback.onFileChooserResult(resultCode, data);
            // Dropped once the result is delivered, so the next chooser request installs its own
            // handler.
            fileChooserCallback = null;
        } else {
            // Code 112 posts the byteData extra back to the URL in the ofs_url extra. Example:
            // byteData abc gives the body app_data=abc.
            if (data != null && requestCode == 112) {
                String requestData;
                String returnUrl = data.getStringExtra("ofs_url");
                String appData = data.getStringExtra("byteData");
                requestData = "app_data=" + appData;
                try {
                    if (ObjectsUtils.isNotEmpty(requestData)) {
                        webView.postUrl(returnUrl, requestData.getBytes("UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    OLog.e(e.getMessage());
                }
            } else if (requestCode == 110) {
                // Code 110 is treated as a picked contact: its number is read from the result Uri
                // and sent to the page's choose_contact callback as a JSON value.
                boolean contactSuccess = false;
                String errorReason;
                try {
                    if (RESULT_OK == resultCode) {
                        if (ObjectsUtils.isNonNull(data)) {
                            String phoneNumber = ContactExtensionsKt.getContactNumber(data.getData(), getBaseContext());
                            WebJsUtils.invokeJsCallback(this.webView, "choose_contact", "nativeToWeb", StringUtils.toJsonValue(phoneNumber));
                            contactSuccess = true;
                            errorReason = "";
                        } else {
                            errorReason = "Intent is null";
                        }
                    } else {
                        errorReason = "Activity Result " + resultCode;
                    }
                } catch (SecurityException | CursorIndexOutOfBoundsException e) {
                    errorReason = "Exception " + e.getMessage();
                }
                HashMap<String, String> contactSharedMap = new HashMap<>();
                contactSharedMap.put("success", StringUtils.toBooleanString(contactSuccess));
                contactSharedMap.put("error_reason", StringUtils.toStringValue(errorReason));
                Analytics.trackEvent("contact_shared_to_web", contactSharedMap);
            } else if (requestCode == 2001) {
                // Code 2001 is the UPI app result started from shouldOverrideUrlLoading. Here it
                // is only logged, not forwarded to the page.
                DebugLogKt.logIfDogfood(LOG_TAG, "intent: " + data + " Result code: " + resultCode);

                HashMap<String, String> params = new HashMap<>();
                // success carries the raw result code, for example -1 for RESULT_OK, not a
                // boolean.
                params.put("success", String.valueOf(resultCode));
                Analytics.trackEvent("upi_intent_web_callback", params);
                ToastExtensionsKt.ignoreMessage("Callback from UPI Apps");
            }
        }
    }

    /**
     * Shared by the branchEvent and appsFlyerEvent actions. It logs the raw payload with the
     * failure reason.
     */
    private void trackBranchEventFailure(String jsonData, String errorMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("branch_event_payload", jsonData);
        params.put("reason", errorMessage);
        Analytics.trackEvent("branch_event_failed", params);
    }

    /**
     * EventBus delivers this while the screen is registered. A reconnect reloads the page from url
     * when the failure view is on, and the WebView is told the network state either way.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (shouldShowFailureView()) {
            if (event.isConnected()) {
                loadWebPage();
            } else {
                errorStub.setVisibility(View.VISIBLE);
            }
        }
        webView.setNetworkAvailable(event.isConnected());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so onEvent runs only while the screen
        // is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //Send simplified(without query parameters) URL for analytics
    public String getSimplifiedUrl(String param) {
        if (ObjectsUtils.isNotEmpty(param)) {
            Uri uri = Uri.parse(param);
            return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        } else {
            return "";
        }
    }

    /*
     * Hook to call method when  page is loaded on web view.
     */
    protected void onPageLoadedHook() {
    }

    /**
     * Reads a JSON rule set from Firebase Remote Config on each call. It returns null when the
     * JSON does not parse.
     */
    private UpiIntentWebValidation fetchUpiIntentConfig() {
        String upiIntentJson = FirebaseApi.getRemoteConfig().getValue("web_razorpay_upi_intent_url_regex").asString();
        UpiIntentWebValidation validation = null;
        try {
            DebugLogKt.logIfDogfood(LOG_TAG, "upiIntentJson " + upiIntentJson);
            Gson gson = new Gson();
            validation = gson.fromJson(upiIntentJson, UpiIntentWebValidation.class);
        } catch (Exception ex) {
            DebugLogKt.logIfDogfood(LOG_TAG, "Exception " + ex.toString());
        }
        return validation;
    }

    /**
     * Each check is logged as upi_intent_web_valid with the URL, the result and the parsed config.
     * A missing or unparsable config counts as not valid.
     */
    private boolean isUpiIntentUrlValid(final String url) {
        boolean result = false;
        HashMap<String, String> params = new HashMap<>();
        params.put("URL", url);
        UpiIntentWebValidation validation = fetchUpiIntentConfig();
        if (ObjectsUtils.isNonNull(validation)) {
            result = validation.containsValidKey(url);
            params.put("response", validation.toString());
        }
        params.put("Result", String.valueOf(result));
        Analytics.trackEvent("upi_intent_web_valid", params);
        return result;
    }

    /**
     * Returns null instead of throwing on malformed JSON, so the callers' emptiness checks handle
     * bad payloads.
     */
    private Map<String, String> mapFromJson(Gson gson, String json, java.lang.reflect.Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private boolean isUnknownError(WebResourceError error) {
        // -1 is WebViewClient.ERROR_UNKNOWN.
        return error.getErrorCode() == -1;
    }

    /**
     * Shows progress and the error stub, logs load states for analytics, and sends special links
     * to native handlers.
     */
    public class PwaWebViewClient extends WebViewClient {
        protected PwaWebViewClient() {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner that onPageStarted showed.
            progressBar.setVisibility(View.GONE);
            if (syncCookies) {
                CookieManager.getInstance().flush();
            }
            onPageLoadedHook();
            PwaAnalytics.trackPwaLoad(SelfServeActivity.this.pageId, PwaAnalytics.PwaLoadStatus.PWA_LOADED_SUCCESS_FULL, getSimplifiedUrl(url));
            // Read by onBackPressed to tell a completed load from an aborted one.
            pwaLoadCompleted = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            super.onPageStarted(view, url, bitmap);
            progressBar.setVisibility(View.VISIBLE);
            PwaAnalytics.trackPwaLoad(SelfServeActivity.this.pageId, PwaAnalytics.PwaLoadStatus.PWA_LOAD_TRIGGERED, getSimplifiedUrl(url));
            // Set before completion so that a back press in between counts as an aborted load.
            pwaLoadTriggered = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Logged for every failed request, subresources included, before the unknown-error and
            // main-frame checks.
            PwaAnalytics.trackPwaLoad(SelfServeActivity.this.pageId, PwaAnalytics.PwaLoadStatus.PWA_LOAD_FAILED, "");
            if (isUnknownError(error)) {
                return;
            }
            // Only main-frame failures show the stub, so a failed image or script leaves the page
            // in view.
            if (request != null && request.isForMainFrame() && SelfServeActivity.this.shouldShowFailureView()) {
                errorStub.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses count as failures only for the main frame; subresource errors
            // are ignored, and nothing is logged when the failure view is off.
            if(request != null && request.isForMainFrame()) {
                if (SelfServeActivity.this.shouldShowFailureView()) {
                    PwaAnalytics.trackPwaLoad(SelfServeActivity.this.pageId, PwaAnalytics.PwaLoadStatus.PWA_LOAD_FAILED, "");
                    errorStub.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Prefixes are checked in order and the first match wins. Returning true stops the WebView
         * from loading the URL; returning false lets it load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLogKt.logIfDogfood(LOG_TAG, "shouldOverrideUrlLoading() : " + url);
            // The call waits for the permission result; onCallPermissionResult dials the stored
            // URL.
            if (url.startsWith("tel:")) {
                pendingPhoneNumber = url;
                PermissionController.INSTANCE.requestPermissionsWithoutPrimerLaunch(callPermissions, callPermissionLauncher);
                return true;
            } else if (url.startsWith("back:reload")) {
                // Reopens the self-serve screen with the same url and postParams.
                SelfServeHelper.openSelfServeWithParams(SelfServeActivity.this, SelfServeActivity.this.url, true, SelfServeActivity.this.postParams);
                return true;
            } else if (url.startsWith("back:selfServe") || url.startsWith("back:transport")) {
                // Both back links close this screen through finish(), which also logs it.
                SelfServeActivity.this.finish();
                return true;
            } else if (url.startsWith("mailto:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    OLog.e(e.getMessage());
                }
                return true;

            } else if (url.endsWith(".pdf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            } else if (StringUtils.isDeepLinkUrl(url)) {
                DeepLinkHandler.handleDeepLinkString(SelfServeActivity.this, url);
                return true;
            } else if (url.startsWith("intent://")) {
                try {
                    // Component and selector are cleared and BROWSABLE is added, so the parsed
                    // intent can only reach activities that accept browsable links, not a
                    // component named in the URL.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    } else {
                        // Fetch the fallback_url from the intent url and load it in the web view
                        // intent url format : intent://PACKAGE_NAME/intent_path#Intent;scheme=*scheme*;package=PACKAGE_NAME;S.browser_fallback_url=FALLBACK_URL;end;
                        //below pattern to fetch fallback url
                        Pattern pattern = Pattern.compile("S\\.browser_fallback_url=(.*?);");
                        Matcher matcher = pattern.matcher(url);
                        if (matcher.find()) {
                            String fallbackUrl = matcher.group(1);
                            if (ObjectsUtils.isNotEmpty(fallbackUrl)) {
                                fallbackUrl = URLDecoder.decode(fallbackUrl, "UTF-8");
                                webView.loadUrl(fallbackUrl);
                                return true;
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    // Parse errors, like an unresolved intent with no fallback, fall through to
                    // return false, so the WebView handles the URL itself.
                    OLog.f(e, "URISyntaxException");
                } catch (UnsupportedEncodingException e) {
                    OLog.f(e, "UnsupportedEncodingException");
                }
            } else if (url.startsWith("external-")) {
                openInCustomTab(url.replace("external-", ""));
                return true;
            } else if (isUpiIntentUrlValid(url)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("URL", url);
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    DebugLogKt.logIfDogfood(LOG_TAG, "UPI Handler");
                    // Request code 2001 routes the UPI app's result to onActivityResult.
                    startActivityForResult(i, 2001);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    DebugLogKt.logIfDogfood(LOG_TAG, "UPI Handler : App not found " + ex.getMessage());
                    params.put("error_reason", ex.getMessage());
                    Analytics.trackEvent("upi_intent_web_trigger_failed", params);
                }
            }
            return false;
        }

        private void openInCustomTab(String url) {
            // Launched from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set on
            // the intent.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_medium));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(getApplicationContext(), Uri.parse(url));
        }
    }
}
