/*
 * Routes incoming deep-link URIs to in-app screens, web views or an external viewer, and records
 * them for analytics and later resumption. Each public entry point first rejects a null URI, or an
 * "organic" utm_medium link while a saved link is pending. It then saves the link through
 * handleAndSaveUri and, when asked to launch, calls openUri. openUri tells app deep links, network
 * URLs and other schemes apart. App deep links go through checkAndCompleteLanding, which reads the
 * landing page saved in the shared DeepLinkInfo of DataManager, dispatches on it and marks
 * handling completed once a screen has opened.
 */
package com.lorvinor.customer.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.insurance.utils.AddOnSelfServeHandler;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.communication_hub.PostCallParams;
import com.lorvinor.customer.shortcut.AppShortcutCompat;
import com.lorvinor.customer.ui.utils.OlaWebView;
import com.lorvinor.customer.ui.utils.SelfServeHelper;
import com.lorvinor.olamoneyrest.utils.DeeplinkHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import yoda.analytics.Analytics;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.sos.SosIntentBuilder;
import yoda.utils.HubParamsBuilder;
import yoda.utils.ObjectsUtils;

public class DeepLinkHandler {

    /**
     * Saves and immediately launches the URI with default header and navigation options.
     */
    public static void handleDeepLink(Context context, Uri data) {
        handleDeepLinkWithLaunch(context, data, true);
    }

    /**
     * A non-null URI is skipped when DataManager already holds a saved deep link and the new one
     * has utm_medium=organic. It is also skipped unless isHandleableUri accepts it.
     * mIsLaunchPerformed records whether the launch happened now; if it did not, resumeDeepLink
     * can open the saved link later.
     */
    public static void handleDeepLinkWithLaunch(Context context, Uri data,boolean launch) {
        DataManager dataManager = DataManager.getInstance(context);
        boolean shouldHandleDeeplink = true;
        if (data == null) {
            AppActionsTracker.clearState();
            shouldHandleDeeplink = false;
        } else if (!Objects.equals(dataManager.getDeepLinkInfo().getData(), Uri.EMPTY) &&
                "organic".equals(data.getQueryParameter("utm_medium"))) {
            shouldHandleDeeplink = false;
        }

        if (shouldHandleDeeplink && isHandleableUri(data)) {
            handleAndSaveUri(context, data, null);
            dataManager.getDeepLinkInfo().mIsLaunchPerformed = launch;
            if (launch) {
                openUri(context, data, "", null, "", "", false, null,false,false,null);
            }
        }
    }

    /**
     * The same organic-link check as handleDeepLinkWithLaunch is made, but there is no
     * isHandleableUri check, so any other non-null URI is saved. A non-empty bottom_nav_id query
     * parameter, e.g. bottom_nav_id=support, sets both the replace-window and new-task arguments
     * of openUri to true.
     */
    public static void handleDeepLinkWithNav(Context context, Uri data, boolean launch, String defaultBottomNavID) {
        DataManager dataManager = DataManager.getInstance(context);
        boolean shouldHandleDeeplink = true;
        if (data == null) {
            AppActionsTracker.clearState();
            shouldHandleDeeplink = false;
        } else if (!Objects.equals(dataManager.getDeepLinkInfo().getData(), Uri.EMPTY) &&
                "organic".equals(data.getQueryParameter("utm_medium"))) {
            shouldHandleDeeplink = false;
        }

        if (shouldHandleDeeplink) {
            handleAndSaveUri(context, data, defaultBottomNavID);
            dataManager.getDeepLinkInfo().mIsLaunchPerformed = launch;
            if (launch) {
                String bottomNavID = data.getQueryParameter("bottom_nav_id");
                boolean mShouldClearTop = ObjectsUtils.isNotEmpty(bottomNavID);
                DeepLinkHandler.openUri(context, data, "", null, "", "", false, bottomNavID, mShouldClearTop,
                        mShouldClearTop, null);
            }
        }
    }

    /**
     * Supplies the web-view header, POST parameters, session id and method while keeping
     * navigation flags off and passing no extra bundle.
     */
    public static void handleDeepLinkWithHub(Context context, Uri uri, boolean launch, String header,
                                             PostCallParams postCallParams, String sessionIdTAR, String methodTAR) {
        handleDeepLinkFull(context, uri, launch, header, postCallParams, sessionIdTAR, methodTAR,
                false, null, false, false, null);
    }

    /**
     * The most general entry point; the other handleDeepLink variants and handleDeepLinkStringFull
     * delegate to it or repeat its checks. Unlike them, it returns early once the URI is rejected.
     */
    public static void handleDeepLinkFull(Context context, Uri uri, boolean launch, String header,
                                          PostCallParams postCallParams, String sessionIdTAR, String methodTAR,
                                          boolean mShouldClearTop, String defBottomNavId,
                                          boolean replaceNavigationWindow, boolean newTask,Bundle bundle) {
        DataManager dataManager = DataManager.getInstance(context);
        boolean shouldHandleDeeplink = true;
        if (uri == null) {
            AppActionsTracker.clearState();
            shouldHandleDeeplink = false;
        } else if (!Objects.equals(dataManager.getDeepLinkInfo().getData(), Uri.EMPTY) &&
                "organic".equals(uri.getQueryParameter("utm_medium"))) {
            shouldHandleDeeplink = false;
        }

        if (!shouldHandleDeeplink) {
            return;
        }

        handleAndSaveUri(context, uri, null);
        dataManager.getDeepLinkInfo().mIsLaunchPerformed = launch;
        if (launch) {
            // Storing the default bottom navigation id on DeepLinkInfo lets resumeDeepLink and
            // landing handlers read it back later.
            if (ObjectsUtils.isNotEmpty(defBottomNavId)) {
                DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
                if (deepLinkInfo != null) {
                    deepLinkInfo.setBottomNavId(defBottomNavId);
                }
            }
            openUri(context, uri, header, postCallParams, sessionIdTAR, methodTAR, mShouldClearTop, defBottomNavId,
                    replaceNavigationWindow, newTask,bundle);
        }
    }

    /**
     * A null or empty string is ignored; otherwise it is parsed and launched like handleDeepLink.
     */
    public static void handleDeepLinkString(final Context ctx, final String dlUrl) {
        if (ObjectsUtils.isNotEmpty(dlUrl)) {
            final Uri dlUri = Uri.parse(dlUrl);
            handleDeepLinkWithLaunch(ctx, dlUri, true);
        }
    }


    /**
     * Reopens a link that was saved earlier but not launched. It skips analytics and saving, so
     * handleAndSaveUri must already have run for this URI. As in handleDeepLinkWithNav, a stored
     * non-empty bottom navigation id turns on both the replace-window and new-task flags.
     */
    public static void resumeDeepLink(Context context, Uri uri) {
        DataManager dataManager = DataManager.getInstance(context);
        if (uri != null) {
            dataManager.getDeepLinkInfo().mIsLaunchPerformed = true;
            String bottomNavID = dataManager.getDeepLinkInfo().getBottomNavId();
            boolean mShouldClearTop = ObjectsUtils.isNotEmpty(bottomNavID);
            DeepLinkHandler.openUri(context, uri, "", null, "", "", false, bottomNavID, mShouldClearTop, mShouldClearTop, null);
        }
    }

    /**
     * Parses the text and launches it with web-view options, with no bottom navigation and no
     * clear-top or new-task flags.
     */
    public static void handleDeepLinkWithHubString(Context context, String uriText, String header, PostCallParams postCallParams, String sessionIdTar, String methodTar) {
        handleDeepLinkStringFull(context, uriText, header, postCallParams, sessionIdTar, methodTar, false, null, false, false);
    }

    public static void handleDeepLinkStringFull(Context context, String uriText, String header,
                                                PostCallParams postCallParams, String sessionIdTar, String methodTar,
                                                boolean mShouldClearTop, String defBottomNavId, boolean replaceNavigationWindow,
                                                boolean newTask) {
        if (ObjectsUtils.isNotEmpty(uriText)) {
            Uri uri = Uri.parse(uriText);
            handleDeepLinkFull(context, uri, true, header, postCallParams, sessionIdTar, methodTar,
                    mShouldClearTop, defBottomNavId, replaceNavigationWindow,newTask,null);
        }
    }


    /**
     * Inside NewMainActivity, this calls no startActivity; it runs the activity's own
     * deepLinkHandlerCallback on the saved landing page. From any other context it brings
     * NewMainActivity forward with single-top and clear-top flags.
     */
    private static void openMainActivity(Context ctx, boolean mShouldClearTop, boolean newTask) {
        if (ctx instanceof NewMainActivity) {
            NewMainActivity newMainActivity = (NewMainActivity) ctx;
            checkAndCompleteLanding(newMainActivity.deepLinkHandlerCallback, ctx, mShouldClearTop, newTask);
        } else {
            final Intent intent = new Intent(ctx, NewMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
        }
    }

    private static void openMainActivityDefault(Context context) {
        openMainActivity(context, false, false);
    }

    /**
     * Sends non-network, non-app URIs to any activity that handles ACTION_VIEW; when no such
     * activity exists, the link is dropped.
     */
    private static void openUriInBrowser(Context context, Uri uri) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException exception) {
            // Fail do nothing
        }
    }

    /**
     * Opens the system notification settings for this app, passing the package name and uid as
     * extras. A missing settings activity is logged as a warning.
     */
    public static void openNotificationSettings(Context ctx) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", ctx.getPackageName());
        intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            OLog.logWarning(e, "Unabble to launch notification setttings");
        }
    }

    /**
     * Reports shortcut usage only when utm_source is exactly app_shortcut; the shortcut id may be
     * null if app_shortcut_id is absent.
     */
    private static void handleAppShortcut(Uri data) {
        String shortcutType = data.getQueryParameter("utm_source");
        if ("app_shortcut".equals(shortcutType)) {
            String shortCompatIdValue = data.getQueryParameter("app_shortcut_id");
            AppShortcutCompat.reportShortcutUsed(shortCompatIdValue);
        }
    }

    /**
     * Missing parameters become empty strings in the analytics map. The Firebase bundle gets the
     * raw utm_source, which may be null. Example: utm_source=app_shortcut logs app_shortcut as
     * "true", while any other source logs "false".
     */
    private static void sendDeepLinkAnalytics(Uri dlData) {
        String source = dlData.getQueryParameter("utm_source");
        String landingPage = dlData.getQueryParameter("landing_page");
        String cp = dlData.getQueryParameter("cp");
        String rn = dlData.getQueryParameter("rn");
        HashMap<String, String> map = new HashMap<>();
        map.put("utm source", ObjectsUtils.isNotEmpty(source) ? source : "");
        map.put("landing page", ObjectsUtils.isNotEmpty(landingPage) ? landingPage : "");
        map.put("cp", ObjectsUtils.isNotEmpty(cp) ? cp : "");
        map.put("rn", ObjectsUtils.isNotEmpty(rn) ? rn : "");
        map.put("dl uri", dlData.toString());
        Analytics.trackEvent("deeplink launch", map);
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString("utm_source", source);
        firebaseBundle.putString("app_shortcut", String.valueOf("app_shortcut".equals(source)));
        FirebaseAnalytics.getInstance(OlaApp.appContext).logEvent("deeplink_launch", firebaseBundle);
    }

    /**
     * Accepts http and https URLs or app deep links; any exception while checking counts as not
     * handleable.
     */
    private static boolean isHandleableUri(Uri uri) {
        try {
            return URLUtil.isNetworkUrl(uri.toString()) || StringUtils.isAppDeepLink(uri);
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getSchemeAndHost(Uri data) {
        return data.getScheme() + "://" + data.getHost();
    }

    /**
     * Matches the exact scheme-and-host string against the server-configured base URL list when
     * that list is non-empty. Otherwise it matches against the TrustedUrls fallback list. Rejected
     * URIs are tracked as an analytics event.
     */
    public static boolean isWhitelistedUrl(Uri data) {
        String schemeHost = getSchemeAndHost(data);
        ConfigurationResponse configResponse =
                BookingRepository.getInstance().getConfigurationLive().getValue();

        boolean isWhitelisted = configResponse != null && ObjectsUtils.isNotEmptyList(configResponse.validBaseUrlList) ?
                (schemeHost != null && configResponse.validBaseUrlList.contains(schemeHost)) :
                (schemeHost != null && TrustedUrls.INSTANCE.getTrustedUrls().contains(schemeHost));
        if (!isWhitelisted) {
            HashMap<String, String> map = new HashMap<>();
            map.put("dl uri", data != null ? data.toString() : "");
            Analytics.trackEvent("not_whitelisted_deeplink_url", map);
        }
        return isWhitelisted;
    }

    /**
     * Must run before openUri, because DataManager.handleDeepLink fills the shared DeepLinkInfo
     * (landing page, bottom navigation id, booking data) that the landing handlers read. The
     * wallet handler keeps its own copy for its handlePendingDeeplink calls.
     */
    private static void handleAndSaveUri(Context context, Uri deepLinkUri, String navDefault) {
        sendDeepLinkAnalytics(deepLinkUri);
        handleAppShortcut(deepLinkUri);
        DataManager dataManager = DataManager.getInstance(context);
        DeeplinkHandler deeplinkHandler = new DeeplinkHandler(context);
        deeplinkHandler.storeDeeplinkData(deepLinkUri);
        dataManager.handleDeepLink(deepLinkUri, navDefault);
    }

    /**
     * App deep links are checked first, so a URI that is both an app deep link and a network URL
     * takes the landing-page path. Network URLs open in the web view only when whitelisted.
     * Anything else goes to an external viewer.
     */
    private static void openUri(Context context, Uri uri, String header,
                                PostCallParams postCallParams, String sessionIdTar, String methodTar,
                                boolean mShouldClearTop, String defBottomNavId, boolean mShouldReplaceWindow, boolean newTask,Bundle bundle) {

        if (StringUtils.isAppDeepLink(uri)) {
            if (RearchUtils.isRearchEnabled(context)) {
                handleWithRearch(context, mShouldClearTop, defBottomNavId, newTask, postCallParams);
            } else {
                handleWithoutRearch(context);
            }
        } else if (URLUtil.isNetworkUrl(uri.toString())) {
            if (isWhitelistedUrl(uri)) {
                openWebView(context, uri, header, postCallParams, sessionIdTar, methodTar, newTask, defBottomNavId,
                        mShouldReplaceWindow,bundle);
                // With rearch enabled, the network-URL case is marked handled whether or not the
                // URL is whitelisted, so a rejected URL is not retried.
                if(RearchUtils.isRearchEnabled(context)) {
                    DataManager dataManager = DataManager.getInstance(context);
                    dataManager.getDeepLinkInfo().setHandleCompleteOfNetworkUrl();
                }
            } else {
                if(RearchUtils.isRearchEnabled(context)) {
                    DataManager dataManager = DataManager.getInstance(context);
                    dataManager.getDeepLinkInfo().setHandleCompleteOfNetworkUrl();
                }
                OLog.logError(new Exception("Not Valid Url"), "url is not valid");
            }
        } else {
            openUriInBrowser(context, uri);
        }
    }

    /**
     * checkAndCompleteLanding passes newTask and mShouldClearTop into the condition's second and
     * third slots, so they reach handleLandingPageRearch as bundleFlow and filterByKey.
     */
    private static void handleWithRearch(Context context, boolean mShouldClearTop, String defBottomNavId,
                                         boolean newTask, PostCallParams postCallParams) {
        checkAndCompleteLanding((deepLinkInfo, bundleFlow, filterByKey) ->
                handleLandingPageRearch(context, defBottomNavId, postCallParams, newTask, mShouldClearTop,
                        deepLinkInfo, bundleFlow, filterByKey), context, newTask, mShouldClearTop);
    }

    /**
     * With newTask false this delegates to checkAndCompleteLanding with both flags false, so
     * handleLandingPage always receives false, false from here.
     */
    private static void handleWithoutRearch(Context context) {
        handleLandingPageCondition((deepLinkInfo, landingPrintDebug, enableUTMTracking) ->
                handleLandingPage(context, deepLinkInfo, landingPrintDebug, enableUTMTracking),
                context, false);
    }

    /**
     * A POST header with non-null postCallParams sends hub-built form parameters. GET sends none.
     * Any other header, including the empty one from plain deep links, opens with an empty method.
     * A POST header with null postCallParams falls to that last branch. When shouldClearTop is
     * true, each branch opens inside a bottom-navigation item instead of a new web-view activity.
     */
    public static void openWebView(Context context, Uri uri, String header, PostCallParams postCallParams,
                                    String sessionIdTar, String methodTar, boolean shouldClearTop, String defBottomNav,
                                    boolean shouldReplaceWindow,Bundle bundle) {
        if (postCallParams != null && "POST".equalsIgnoreCase(header)) {
            HubParamsBuilder hubParamsBuilder = new HubParamsBuilder(context);
            HashMap<String, String> params = hubParamsBuilder.buildParams(postCallParams, sessionIdTar);
            if (shouldClearTop) {
                OlaWebView.openWithMultiWindow(context, uri.toString(), params, methodTar, true,
                        defBottomNav, shouldReplaceWindow);
            } else {
                OlaWebView.startWebViewWithOptions(context, uri.toString(), params, methodTar, true,
                        bundle);
            }
        } else if ("GET".equalsIgnoreCase(header)) {
            if (shouldClearTop) {
                OlaWebView.openWithMultiWindow(context, uri.toString(), null, methodTar,
                        false, defBottomNav, shouldReplaceWindow);
            } else {
                OlaWebView.startWebViewWithOptions(context, uri.toString(), null, methodTar,
                        false,bundle);
            }
        } else {
            if (shouldClearTop) {
                OlaWebView.openInNavItem(context, uri.toString(), null, "", defBottomNav, shouldReplaceWindow);
            } else {
                OlaWebView.startWebViewActivity(context, uri.toString(), null, "",bundle);
            }
        }
    }

    /**
     * Returns true once the landing page has been handled, which lets the caller mark the saved
     * deep link completed.
     */
    public interface DeepLinkCondition {
        boolean matches(DeepLinkInfo deepLinkInfo, boolean shouldFinishOnReach, boolean enableUTMTracking);
    }

    /**
     * On the newTask path, the second argument to matches is whether a bottom navigation id is
     * stored, not a caller flag. Example: a stored bottom navigation id of "support" passes true.
     */
    public static void handleLandingPageCondition(DeepLinkCondition deepLinkCondition, Context context, boolean newTask) {
        if(newTask) {
            DataManager dataManager = DataManager.getInstance(context);
            DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
            boolean defBottomNavId = ObjectsUtils.isNotEmpty(deepLinkInfo.getBottomNavId());
            boolean launchPerformed = ObjectsUtils.isNotEmpty(deepLinkInfo.getLandingPage());
            if (!launchPerformed) return;
            boolean isHandlingCompleted = deepLinkCondition.matches(deepLinkInfo, defBottomNavId, false);
            if (isHandlingCompleted) {
                deepLinkInfo.setHandlingCompleted();
            }
        }else {
            checkAndCompleteLanding(deepLinkCondition, context, false,false);
        }
    }
    /**
     * Does nothing when no landing page is saved. The two flags are forwarded unchanged to the
     * condition, and setHandlingCompleted is only called when it returns true.
     */
    public static void checkAndCompleteLanding(DeepLinkCondition deepLinkCondition,
                                                Context context, boolean landingPrintDebug, boolean enableUTMTracking) {
        DataManager dataManager = DataManager.getInstance(context);
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        boolean launchPerformed = ObjectsUtils.isNotEmpty(deepLinkInfo.getLandingPage());
        if (!launchPerformed) return;
        boolean isHandlingCompleted = deepLinkCondition.matches(deepLinkInfo, landingPrintDebug, enableUTMTracking);
        if (isHandlingCompleted) {
            deepLinkInfo.setHandlingCompleted();
        }
    }

    /**
     * Handles landing pages on the non-rearch path; the page name is matched case-insensitively.
     * It returns true for recognised pages and false when no page is saved, for unknown pages and
     * for omh when the wallet handler cannot resume. Both false cases open the main activity
     * instead.
     */
    private static boolean handleLandingPage(Context ctx, DeepLinkInfo deepLinkInfo, boolean mShouldClearTop, boolean newTask) {
        DataManager dataManager = DataManager.getInstance(ctx);
        boolean launchPerformed = false;
        String page = deepLinkInfo.getLandingPage();
        if (ObjectsUtils.isNotEmpty(page)) {
            launchPerformed = true;
            // Every page except bk drops any saved location and pending confirmation panel, so
            // they are not carried into an unrelated screen.
            if (!page.equalsIgnoreCase("bk")) {
                deepLinkInfo.clearLocationInfo();
                deepLinkInfo.setIsConfPanelPending(false);
            }
            switch (page.toLowerCase()) {
                case "omh":
                    DeeplinkHandler omUtils = new DeeplinkHandler(ctx);
                    boolean result = omUtils.handlePendingDeeplink();
                    if (!result) {
                        openMainActivityDefault(ctx);
                        launchPerformed = false;
                    }
                    break;
                case "ride_addons":
                    // The add-on URL is the configured web-apps base followed by the link query
                    // parameter; the request code passed here differs from those of the other
                    // add-on cases.
                    launchAddOnSelfServe(ctx, deepLinkInfo.getData(),
                            BuildConfiguration.webAppsUrl + deepLinkInfo.getData().getQueryParameter("link"),
                            deepLinkInfo.getData().getQueryParameter("package_title"), 118);
                    break;
                case "add_on":
                    launchAddOnSelfServe(ctx, deepLinkInfo.getData(),
                            AddOnSelfServeHandler.getInsuranceUrl(),
                            "Benefit Details", 116);
                    break;
                case "donation":
                    launchAddOnSelfServe(ctx, deepLinkInfo.getData(), AddOnSelfServeHandler.getDonationUrl(),
                            "Donation Details", 117);
                    break;
                case "om_carousel":
                case "select":
                case "om_credit":
                case "om_si_screen":
                case "om_recharge_offer_screen":
                case "om_si_onboarding":
                    DeeplinkHandler mobileWalletOmUtils = new DeeplinkHandler(ctx);
                    mobileWalletOmUtils.handlePendingDeeplink();
                    break;
                case "sos":
                    SosIntentBuilder.create(ctx).launch();
                    break;
                case "android_settings":
                    openNotificationSettings(ctx);
                    break;
                case "ss":
                    // Query parameters are added after the booking fields, so a query key such as
                    // brand overrides them. ss_act is added last and overrides any ss_act query
                    // value.
                    HashMap<String, String> analyticsParams = new HashMap<>();
                    String ssAction = deepLinkInfo.getDeepLinkSsAction();
                    SelfServeHelper selfServeAnalyticsHelper = new SelfServeHelper();
                    selfServeAnalyticsHelper.addDeviceInfo(dataManager, analyticsParams);
                    selfServeAnalyticsHelper.addUserInfo(dataManager, analyticsParams);
                    analyticsParams.put("booking_id", String.valueOf(deepLinkInfo.getDeepLinkBookingId()));
                    analyticsParams.put("brand", deepLinkInfo.getDeepLinkBrand());
                    analyticsParams.put("booking_ref_no", deepLinkInfo.getDeepLinkBookingRefNo());
                    HashMap<String, String> map = StringUtils.getQueryParams(deepLinkInfo.getData());
                    map.remove("landing_page");
                    //map contains all the params of the deeplink other than the landing page
                    analyticsParams.putAll(map);
                    if (ObjectsUtils.isNotEmpty(ssAction)) {
                        analyticsParams.put("ss_act", ssAction);
                        selfServeAnalyticsHelper.openPage(ctx, "dynamic actions", analyticsParams);
                    } else {
                        selfServeAnalyticsHelper.openPage(ctx, "track ride", analyticsParams);
                    }
                    break;
                default:
                    openMainActivityDefault(ctx);
                    launchPerformed = false;
            }
        }
        return launchPerformed;
    }

    /**
     * Handles landing pages on the rearch path. With no landing page it reports completion at
     * once. bk, discovery, category, tr and unknown pages open the main activity and return false,
     * leaving handling pending.
     */
    private static boolean handleLandingPageRearch(Context ctx,
                                                   String defaultBottomNavId,
                                                   PostCallParams postCallParams,
                                                   boolean newTask,
                                                   boolean printDebugLog, DeepLinkInfo deepLinkInfo,
                                                   boolean bundleFlow, boolean filterByKey) {
        boolean launchPerformed = false;
        String page = deepLinkInfo.getLandingPage();
        if (ObjectsUtils.isEmpty(page)) {
            return true;
        }
        switch (page.toLowerCase()) {
            case "omh":
                Bundle bundle = null;
                // A wallet bundle is fetched only when bundleFlow is true; otherwise the omh page
                // resumes through handlePendingDeeplink.
                if (bundleFlow) {
                    DeeplinkHandler omUtils = new DeeplinkHandler(ctx);
                    bundle = omUtils.getDeeplinkBundle();
                }
                if (bundle != null) {
                    if (ctx instanceof NewMainActivity) {
                        bundle.putString("type", defaultBottomNavId);
                        bundle.putBoolean("set_nav_item", true);
                        // Static POST parameters are copied into the bundle only when filterByKey
                        // is set; a key equal to type or set_nav_item overwrites those entries.
                        if (filterByKey && postCallParams != null) {
                            HashMap<String, String> staticParams = postCallParams.getStaticParams();
                            if (staticParams != null && !staticParams.isEmpty()) {
                                Set<Map.Entry<String, String>> mapSet = staticParams.entrySet();
                                for (Map.Entry<String, String> mapEntry : mapSet) {
                                    bundle.putString(mapEntry.getKey(), mapEntry.getValue());
                                }
                            }
                        }
                        ((NewMainActivity) ctx).deepLinkCallback.accept(bundle);
                        launchPerformed = true;
                    } else {
                        // Outside NewMainActivity, the bundle is not delivered and handling stays
                        // incomplete. The main activity is opened so its own callback can finish
                        // later.
                        openMainActivity(ctx, newTask, printDebugLog);
                    }
                } else {
                    DeeplinkHandler omUtils = new DeeplinkHandler(ctx);
                    boolean result = omUtils.handlePendingDeeplink();
                    if (!result) {
                        openMainActivity(ctx, newTask, printDebugLog);
                    } else {
                        launchPerformed = true;
                    }
                }
                break;
            case "ss":
                launchPerformed = true;
                DataManager dataManager = DataManager.getInstance(ctx);
                HashMap<String, String> analyticsParams = new HashMap<>();
                String ssAction = deepLinkInfo.getDeepLinkSsAction();
                SelfServeHelper selfServeAnalyticsHelper = new SelfServeHelper();
                selfServeAnalyticsHelper.addDeviceInfo(dataManager, analyticsParams);
                selfServeAnalyticsHelper.addUserInfo(dataManager, analyticsParams);
                analyticsParams.put("booking_id", String.valueOf(deepLinkInfo.getDeepLinkBookingId()));
                analyticsParams.put("brand", deepLinkInfo.getDeepLinkBrand());
                analyticsParams.put("booking_ref_no", deepLinkInfo.getDeepLinkBookingRefNo());
                HashMap<String, String> map = StringUtils.getQueryParams(deepLinkInfo.getData());
                map.remove("landing_page");
                //map contains all the params of the deeplink other than the landing page
                analyticsParams.putAll(map);
                if (ObjectsUtils.isNotEmpty(ssAction)) {
                    analyticsParams.put("ss_act", ssAction);
                    selfServeAnalyticsHelper.openPage(ctx, "dynamic actions", analyticsParams);
                } else {
                    selfServeAnalyticsHelper.openPage(ctx, "track ride", analyticsParams);
                }
                break;
            case "select":
            case "om_credit":
            case "om_si_screen":
            case "om_recharge_offer_screen":
            case "om_si_onboarding":
            case "om_carousel":
                launchPerformed = true;
                DeeplinkHandler mobileWalletOmUtils = new DeeplinkHandler(ctx);
                mobileWalletOmUtils.handlePendingDeeplink();
                break;
            case "bk":
            case "discovery":
            case "category":
            case "tr":
            default:
                openMainActivityDefault(ctx);
        }
        return launchPerformed;
    }

    /**
     * Reads the add-on options from the query string and opens the add-on screen with the given
     * request code. The toggle state comes from utm_medium when present, else from
     * app_from_screen.
     */
    public static void launchAddOnSelfServe(Context ctx, Uri data, String url, String title, int reqCode) {
        HashMap<String, String> param = StringUtils.getQueryParams(data);
        String packageId = param.get("package_id");
        String consentStatus = param.get("consent_status");
        String showEditableConsent = param.get("show_editable_consent");
        String fromScreen;
        String carCategory = param.get("car_category");
        String source = param.get("source");
        if(ObjectsUtils.isNotEmpty(param.get("utm_medium"))) {
            fromScreen = param.get("utm_medium");
        } else {
            fromScreen = data.getQueryParameter("app_from_screen");
        }

        // Only an all-digit package_id is parsed: "123" gives 123, while "12a" or a missing value
        // gives 0. An all-digit value beyond the long range makes parseLong throw.
        long package_id = ObjectsUtils.isNotEmpty(packageId) && TextUtils.isDigitsOnly(packageId) ? Long.parseLong(packageId) : 0L;
        AddOnSelfServeHandler addOnSelfServeHandler = new AddOnSelfServeHandler.Builder().setContext(ctx).setPackageIdLong(package_id).setConsentStatus(consentStatus).
                setShowEditableConsent(showEditableConsent).setToggleState(fromScreen).setCarCategory(carCategory).setUrl(url).setTitle(title).setSource(source).build();
        addOnSelfServeHandler.open(reqCode);
    }

    /**
     * Matching is case-sensitive, and any key not listed returns null, so callers must handle a
     * missing tab.
     */
    public static NavDestination getNavigationTabForKey(@NonNull String key) {
        NavDestination navigationTab = null;
        switch (key) {
            case "support":
                navigationTab = NavDestination.SUPPORT;
                break;
            case "payments":
                navigationTab = NavDestination.PAYMENTS;
                break;
            case "omh":
                navigationTab = NavDestination.OLA_MONEY;
                break;
            case "mr":
                navigationTab = NavDestination.HISTORY;
                break;
            case "about":
                navigationTab = NavDestination.ABOUT;
                break;
            case "ie":
                navigationTab = NavDestination.OFFER;
                break;
            case "profile_page":
                navigationTab = NavDestination.PROFILE;
                break;
        }
        return navigationTab;
    }

    /**
     * Implementers supply accept and reject. The two default methods forward to them unchanged and
     * return their result.
     */
    public interface BundleFilter {
        boolean accept(Bundle bundle);

        boolean reject(Bundle bundle);

        /** Opens the bundle's page in its tab, whatever the tab; the same as accept. */
        default boolean openWebView(Bundle bundle) {
            return accept(bundle);
        }

        /** Opens the bundle's tab only when it has a bottom-navigation item; the same as reject. */
        default boolean handle(Bundle bundle) {
            return reject(bundle);
        }
    }
}
