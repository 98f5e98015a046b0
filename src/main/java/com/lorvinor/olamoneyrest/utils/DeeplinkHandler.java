/*
 * Turns deep link URIs into screen launches and keeps one link pending in the session singleton
 * until it can be acted on. `storeDeeplinkData` saves links whose landing page is recognised.
 * `handlePendingDeeplink` later reads that saved link, passes it to `routeDeeplink` as a pending
 * link and then clears it. `routeDeeplink` maps the landing_page parameter, and for "omh" the
 * secondary_page parameter, to an Intent with extras. It then starts that Intent from the given
 * fragment, the given activity or the stored context. `getDeeplinkBundle` reads the same saved
 * link to build a web URL bundle without consuming it.
 */
package com.lorvinor.olamoneyrest.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.core.activities.AutoRechargeActivity;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OMTransactionsActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyCarouselActivity;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.activities.PLPitchPageActivity;
import com.lorvinor.olamoneyrest.core.activities.RechargeOfferScreenActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.activities.SiScreenActivity;
import com.lorvinor.olamoneyrest.core.endpoints.Endpoint;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.fragments.OlaMoneyDashboard;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeeplinkHandler {

    /**
     * Builds every Intent here and is the launcher when no activity or fragment is given.
     * `routeDeeplink` has a context parameter that shadows this field, hence the explicit
     * this.context.
     */
    private Context context;
    /**
     * Holds the pending deep link that the store, read and clear steps share.
     */
    private OMSessionInfo sessionInfo;
    /**
     * Overwritten by each personal-loan route and read only within that same call.
     */
    String channel;
    String campaign;

    public DeeplinkHandler(Context context) {
        this.context = context;
        this.sessionInfo = OMSessionInfo.getInstance();
    }

    /**
     * Copies only non-empty query values, and stores the operator parameter under the key
     * "providerName". For "?amount=100&operator=&number=98" the intent gets amount and number but
     * no providerName.
     */
    private void addQueryExtras(Intent i, Uri data) {
        String amount = data.getQueryParameter("amount");
        if(!TextUtils.isEmpty(amount)) i.putExtra("amount", amount);
        String operator = data.getQueryParameter("operator");
        if(!TextUtils.isEmpty(operator)) i.putExtra("providerName", operator);
        String number = data.getQueryParameter("number");
        if(!TextUtils.isEmpty(number)) i.putExtra("number", number);
        String name = data.getQueryParameter("name");
        if(!TextUtils.isEmpty(name)) i.putExtra("name", name);
    }

    /**
     * Returns a bundle holding "url" only when the stored link is omh/web_app with a non-empty
     * path_id; every other case returns null and discards the empty bundle. The stored link is not
     * cleared, so this can be called before `handlePendingDeeplink`.
     */
    public Bundle getDeeplinkBundle() {
        Uri deeplinkUri = sessionInfo.getOlaMoneyDeepLinkData();
        Bundle bundle = new Bundle();
        if(deeplinkUri != null) {
            String landingPage = deeplinkUri.getQueryParameter("landing_page");
            if (landingPage.equalsIgnoreCase("omh")) {
                String subScreen = deeplinkUri.getQueryParameter("secondary_page");
                if (subScreen.equalsIgnoreCase("web_app")) {
                    String webUrl = deeplinkUri.getQueryParameter("path_id");
                    String providedHost = deeplinkUri.getQueryParameter("custom_host");
                    if (!TextUtils.isEmpty(webUrl)) {
                        // path_id is used untouched only on a debuggable build that also supplies
                        // custom_host. The custom_host value itself only picks this branch and
                        // never goes into the URL.
                        if (!sessionInfo.isDebuggable() || TextUtils.isEmpty(providedHost)) {
                            // Runs of slashes collapse to one and '@' characters are dropped
                            // before the server base URL is prefixed. For example "a//b@c" becomes
                            // "a/bc", then base + separator + "a/bc".
                            webUrl = webUrl.replaceAll("[/]{2,}", "/").replace("@", "");
                            webUrl = OlaClient.getInstance(context).getServerBaseUrl() + File.separator + webUrl;
                        }
                        bundle.putString("url", webUrl);
                        return bundle;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Always returns a new bundle whose "url" is the fixed endpoint, whatever link is stored.
     */
    public Bundle getDefaultUrlBundle() {
        String url = Endpoint.fullKycInsuranceDashboardUrl;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        return bundle;
    }

    /**
     * Routes a link right away. It passes isPending false and a null context, so the intent gets
     * show_biometric false, no "deeplink" extra and no launch event.
     */
    public void handleDeeplink(@NonNull Uri deeplinkUri, Activity activity, Fragment fragment, int requestCode) throws UnsupportedOperationException {
        Log.e("getIntent", "237");
        routeDeeplink(deeplinkUri, activity, fragment, requestCode, false, null);

    }


    /**
     * isPending adds the "deeplink" extra and an immediate event. A non-null context argument only
     * sets show_biometric to true and is never used to launch. Only intents left in i are started
     * at the end. Cases that launch directly, or that build nothing, skip the is_internal extra
     * and the launch block.
     */
    public void routeDeeplink(@NonNull Uri deeplinkUri, Activity activity, Fragment fragment, int requestCode, boolean isPending, Context context) throws UnsupportedOperationException {
        String landingPage = deeplinkUri.getQueryParameter("landing_page");
        // The host is compared without case, so "INTERNAL" also counts as internal.
        boolean isInternal = "internal".equalsIgnoreCase(deeplinkUri.getHost());
        Log.e("getIntent", "handleDeeplink");
        boolean isPendingDeeplink = false;
        if (context != null)
            isPendingDeeplink = true;

        // A link without a landing_page is logged as incorrect and launches nothing.
        if (!TextUtils.isEmpty(landingPage)) {
            Intent i = null;
            switch (landingPage.toLowerCase()) {
                case "om_credit":
                case "select": {
                    String type = deeplinkUri.getQueryParameter("subscription_type");
                    String screenNo=deeplinkUri.getQueryParameter("screen_no");
                    String version=deeplinkUri.getQueryParameter("version");
                    i = new Intent(this.context, OMPostpaidActivity.class);
                    i.putExtra("launch_state", 1);
                    i.putExtra("subscription_type", type);
                    i.putExtra("deeplink_data", deeplinkUri.toString());
                    i.putExtra("show_biometric", isPendingDeeplink);
                    i.putExtra("screen_no", screenNo);
                    i.putExtra("version", version);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The analytics event fires only on the context-launch path, when neither an
                    // activity nor a fragment was given. A missing subscription_type becomes ""
                    // for the event map only. The intent extra set above still carries null.
                    if (activity == null && fragment == null) {
                        if(type == null){
                            type = "";
                        }
                        Map<String,String> map = new HashMap<>();
                        map.put("credit segment type",type);
                        OMSessionInfo.getInstance().tagEvent("credit onboarding card show event from deep linking", map);

                    }
                    break;
                }
                case "om_card": {
                    boolean showCardUi = false;
                    String cardContext = deeplinkUri.getQueryParameter("context");
                    // The card screen is reached only by relaunching the caller's own activity
                    // class. If the context parameter is empty, or the caller is neither
                    // OlaMoneyActivity nor OMPostpaidActivity, i stays null and nothing starts.
                    if (!TextUtils.isEmpty(cardContext) && (activity instanceof OlaMoneyActivity ||
                            activity instanceof OMPostpaidActivity)) {
                        i = new Intent(this.context,
                                activity.getClass())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("context", cardContext);
                        i.putExtra("show_biometric", isPendingDeeplink);
                        String sfc = deeplinkUri.getQueryParameter("sfc");
                        String source = deeplinkUri.getQueryParameter("source");
                        String amount = deeplinkUri.getQueryParameter("amount");
                        // "true" in any case gives true. Anything else, including "yes" or "1",
                        // gives false.
                        showCardUi = (!TextUtils.isEmpty(sfc) && Boolean.parseBoolean(sfc)) ? true : false;
                        i.putExtra("load_cards", showCardUi).putExtra("source", source);
                        if (!TextUtils.isEmpty(amount)) {
                            try {
                                // The amount is sent as a double, so "150" arrives as 150.0.
                                double dAmount = Double.parseDouble(amount);
                                i.putExtra("amount", dAmount);
                            } catch (NumberFormatException e) {
                                // a malformed amount is left out of the intent
                            }
                        }
                        // The same launch_state key carries a String for OlaMoneyActivity but the
                        // int 7 for OMPostpaidActivity. Each receiver reads the type it expects.
                        if (activity instanceof OlaMoneyActivity)
                            i.putExtra("launch_state", "om_card");
                        else
                            i.putExtra("launch_state", 7);
                    }
                    break;
                }

                case "om_carousel": {
                    i = new Intent(this.context, OlaMoneyCarouselActivity.class);
                    i.putExtra("show_biometric", isPendingDeeplink);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                }

                case "omh": {
                    String screen = deeplinkUri.getQueryParameter("secondary_page");
                    // The omh launch is tracked even when secondary_page is missing, which then
                    // launches nothing.
                    EventTagger.trackLaunchEvent("om_landing_page_omh", deeplinkUri.toString());
                    if (!TextUtils.isEmpty(screen)) {
                        // Lowercasing with a fixed locale keeps the switch labels matching on any
                        // device language.
                        screen = screen.toLowerCase(Locale.ENGLISH);
                        switch (screen) {
                            case "add_money":
                                Log.e("getIntent", "aDDMONEY");
                                i = new Intent(this.context,
                                        OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state",
                                                "add_money");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                break;

                            case "p2p": {
                                i = new Intent(this.context, P2PActivity.class);
                                addQueryExtras(i, deeplinkUri);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;
                            }

                            case "p2m": {
                                i = new Intent(this.context, SendPayActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                break;
                            }

                            case "web_app": {
                                String webUrl = deeplinkUri.getQueryParameter("path_id");
                                String providedHost = deeplinkUri.getQueryParameter("custom_host");
                                EventTagger.trackLaunchEvent("om_secondary_page_web_app", deeplinkUri.toString());
                                // Without path_id nothing is launched, but the web_app event above
                                // has already been tracked.
                                if (TextUtils.isEmpty(webUrl)) {
                                    break;
                                }
                                // a custom host is only honoured on debuggable builds
                                if (!sessionInfo.isDebuggable() || TextUtils.isEmpty(providedHost)) {
                                    // The same rewrite as in `getDeeplinkBundle`, so both paths
                                    // produce the same URL for the same link.
                                    webUrl = webUrl.replaceAll("[/]{2,}", "/").replace("@", "");
                                    webUrl = OlaClient.getInstance(this.context).getServerBaseUrl() + File.separator + webUrl;
                                    EventTagger.trackLaunchEvent("om_link_corrected", webUrl);
                                } else {
                                    EventTagger.trackLaunchEvent("om_debuggable", webUrl);
                                }
                                // The extra map tags the web screen as opened from a deep link.
                                i = Utils.createWebAppIntent(this.context, webUrl, new HashMap<String, String>() {{
                                    put("source", "deeplink");
                                }});
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                break;
                            }

                            case "credit": {
                                String section = deeplinkUri.getQueryParameter("section");
                                // credit_history starts the transactions screen directly and
                                // leaves i null, so it gets no is_internal or pending extras.
                                if ("credit_history".equalsIgnoreCase(section)) {
                                    OMTransactionsActivity.start(this.context, false, true);
                                    break;
                                }
                                String clearDues = deeplinkUri.getQueryParameter("clear_dues");
                                String upsellType = deeplinkUri.getQueryParameter("upsell_type");
                                String pathId = deeplinkUri.getQueryParameter("path_id");
                                i = new Intent(this.context, OMPostpaidActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("deeplink_data", deeplinkUri.toString());
                                i.putExtra("show_biometric", isPendingDeeplink);
                                // Only the first non-empty value is forwarded, in the order
                                // clear_dues, upsell_type, path_id. web_url is read only alongside
                                // upsell_type, and attr only alongside web_url.
                                if (!TextUtils.isEmpty(clearDues)) {
                                    i.putExtra("clear_dues", clearDues);
                                } else if (!TextUtils.isEmpty(upsellType)) {
                                    i.putExtra("upsell_type", upsellType);
                                    String webUrl = deeplinkUri.getQueryParameter("web_url");
                                    if (!TextUtils.isEmpty(webUrl)) {
                                        i.putExtra("web_url", webUrl);
                                        String attribution = deeplinkUri.getQueryParameter("attr");
                                        if (!TextUtils.isEmpty(attribution)) {
                                            i.putExtra("attr", attribution);
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(pathId)) {
                                    i.putExtra("path_id", pathId);
                                }
                                break;
                            }
                            case "wallet_dashboard":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "wallet_dashboard");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                break;
                            case "everyday_card_mgmt":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                i.putExtra("launch_state", "everyday_card");
                                break;

                            case "txn_history":
                                // Starts the transactions screen directly with this.context,
                                // bypassing the fragment or activity and any request code.
                                OMTransactionsActivity.start(this.context, false, true);
                                break;

                            // Each bbps entry reuses its secondary_page name as launch_state and
                            // sets the session's deep link path flag before OlaMoneyActivity
                            // starts.
                            case "bbps":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_electricity":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_electricity");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_fasttag":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_fasttag");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_cable_tv":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_cable_tv");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_water":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_water");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_landline":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_landline");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_broadband":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_broadband");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_mobile_postpaid":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_mobile_postpaid");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_gas":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_gas");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "bbps_dth":
                                i = new Intent(this.context, OlaMoneyActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("launch_state", "bbps_dth");
                                i.putExtra("show_biometric", isPendingDeeplink);
                                sessionInfo.setDeeplinkPath(true);
                                break;

                            case "mobile_prepaid": {
                                i = new Intent(this.context, CircleUtilityActivity.class);
                                // The recharge type tells CircleUtilityActivity which flow to
                                // show. The query extras pre-fill amount, operator, number and
                                // name when present.
                                i.putExtra("type", RechargeTypeEnum.TYPE_MOBILE_RECHARGE);
                                addQueryExtras(i, deeplinkUri);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;
                            }

                            case "mobile_postpaid": {
                                i = new Intent(this.context, CircleUtilityActivity.class);
                                i.putExtra("type", RechargeTypeEnum.TYPE_MOBILE_BILL);
                                addQueryExtras(i, deeplinkUri);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            break;

                            case "ar_setting":
                                i = new Intent(this.context, AutoRechargeActivity.class);
                                // The launch_state value here is an
                                // AutoRechargeActivity.SetupState, not a String or int as in the
                                // other cases.
                                i.putExtra("launch_state", AutoRechargeActivity.SetupState.settings);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                break;

                            case "personal-loan-dropoff":
                                channel = deeplinkUri.getQueryParameter("channel");
                                campaign = deeplinkUri.getQueryParameter("campaign");
                                // The campaign event is sent only when both channel and campaign
                                // are present. Otherwise the plain flow event with the same name
                                // is sent.
                                if (channel != null && campaign != null)
                                    EventTagger.trackCampaignEvent("PL_reg_upsell_clicked_cdb","", "", this.context, OlaMoneyActivity.TAG, channel, campaign);
                                else
                                    EventTagger.trackFlowEvent("PL_reg_upsell_clicked_cdb", "", "", this.context, OlaMoneyActivity.TAG);
                                // The dropoff page builds no intent, so its only visible effect is
                                // reloading the dashboard's wallet when the caller is an
                                // OlaMoneyDashboard fragment.
                                if (fragment != null && fragment instanceof OlaMoneyDashboard) {
                                    ((OlaMoneyDashboard) fragment).reloadWallet("OlaMoneyDashboard");
                                }
                                break;
                            case "personal-loan":
                                channel = deeplinkUri.getQueryParameter("channel");
                                campaign = deeplinkUri.getQueryParameter("campaign");
                                if (channel != null && campaign != null)
                                    EventTagger.trackCampaignEvent("PL_reg_upsell_clicked_cdb","", "", this.context, OlaMoneyActivity.TAG, channel, campaign);
                                else
                                    EventTagger.trackFlowEvent("PL_reg_upsell_clicked_cdb", "", "", this.context, OlaMoneyActivity.TAG);
                                i = new Intent(this.context, PLPitchPageActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                i.putExtra("show_biometric", isPendingDeeplink);
                                break;
                            // Unknown secondary pages are tracked and leave i null.
                            default:
                                EventTagger.trackUnknownDeeplink(deeplinkUri.toString());
                        }
                    }
                    break;
                }

                case "om_si_screen": {
                    i = new Intent(this.context, SiScreenActivity.class);
                    i.putExtra("show_biometric", isPendingDeeplink);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                }
                case "om_recharge_offer_screen": {
                    i = new Intent(this.context, RechargeOfferScreenActivity.class);
                    i.putExtra("show_biometric", isPendingDeeplink);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                }
                case "clear_pp": {
                    i = new Intent(this.context, OMPostpaidActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra("launch_state", 3);
                    i.putExtra("show_biometric", isPendingDeeplink);
                    // source is forwarded even when absent, as a null extra.
                    String source = deeplinkUri.getQueryParameter("source");
                    i.putExtra("source", source);
                    break;
                }
                case "om_si_onboarding": {
                    i = new Intent(this.context, AutoRechargeActivity.class);
                    i.putExtra("show_biometric", isPendingDeeplink);
                    String threshold = deeplinkUri.getQueryParameter("threshold");
                    long threshold_amount = 0;
                    // An empty or malformed threshold gives 0. For example "500" gives 500L, while
                    // "abc" or "5.5" gives 0.
                    if (!TextUtils.isEmpty(threshold)) {
                        try {
                            threshold_amount = Long.parseLong(threshold);
                        } catch (NumberFormatException e) {
                            threshold_amount = 0;
                        }
                    }
                    i.putExtra("balance_threshold", threshold_amount);
                    i.putExtra("launch_state", AutoRechargeActivity.SetupState.onboarding);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // As with credit onboarding, the event is tagged only when routing runs
                    // without an activity or fragment.
                    if(activity ==null && fragment==null){
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("threshold",String.valueOf(threshold_amount));
                        OMSessionInfo.getInstance().tagEvent("Auto recharge deeplink trigger", map);
                    }
                    break;
                }

                // Unknown landing pages are tracked and nothing launches.
                default:
                    EventTagger.trackUnknownDeeplink(deeplinkUri.toString());
            }
            if (i != null) {
                i.putExtra("is_internal", isInternal);
                // Pending links carry the raw URI so the target screen can read the full link.
                if (isPending) {
                    i.putExtra("deeplink", deeplinkUri.toString());
                    sessionInfo.tagEventImmediate("launching_deeplink_screen", new HashMap<String, String>() {{
                        put("deeplink", deeplinkUri.toString());
                    }});
                }
                // A fragment takes precedence over an activity. A request code above 0 asks for a
                // result, so the -1 passed for pending links always uses plain startActivity.
                if (activity == null && fragment == null && this.context != null)
                    this.context.startActivity(i);
                else if (fragment != null) {
                    if (requestCode > 0) {
                        fragment.startActivityForResult(i, requestCode);
                    } else {
                        fragment.startActivity(i);
                    }
                } else if (requestCode > 0) {
                    activity.startActivityForResult(i, requestCode);
                } else {
                    activity.startActivity(i);
                }
            }
        } else
            EventTagger.trackLaunchEvent("om_incorrect_deeplink", deeplinkUri.toString());
    }


    /**
     * Saves the link as pending only for recognised landing pages. For "omh" the secondary_page
     * must also be in the list below. om_card and clear_pp are routed by `routeDeeplink` but are
     * not in this list, so they fall to the default branch and are tracked as incorrect.
     */
    public void storeDeeplinkData(Uri data) {
        Log.e("getIntent", "initDeeplinkData");
        String screen = data.getQueryParameter("landing_page");
        if (!TextUtils.isEmpty(screen)) {
            switch (screen.toLowerCase()) {
                case "om_credit":
                case "select":
                case "om_carousel":
                case "om_si_onboarding":
                case "om_si_screen":
                case "om_recharge_offer_screen": {
                    sessionInfo.setOlaMoneyDeepLinkData(data);
                    break;
                }

                case "omh": {
                    String pageName = data.getQueryParameter("secondary_page");
                    // secondary_page is lowercased with a fixed locale, so "Add_Money" matches
                    // "add_money". An omh link with an unlisted or empty secondary page is neither
                    // stored nor tracked.
                    if (!TextUtils.isEmpty(pageName))
                        pageName = pageName.toLowerCase(Locale.ENGLISH);
                    if (!TextUtils.isEmpty(pageName) && ("credit".equals(pageName)
                            || "add_money".equals(pageName)
                            || "bbps".equals(pageName)
                            || "bbps_mobile_postpaid".equals(pageName)
                            || "bbps_dth".equals(pageName)
                            || "bbps_broadband".equals(pageName)
                            || "bbps_gas".equals(pageName)
                            || "bbps_electricity".equals(pageName)
                            || "bbps_landline".equals(pageName)
                            || "bbps_water".equals(pageName)
                            || "bbps_cable_tv".equals(pageName)
                            || "bbps_fasttag".equals(pageName)
                            || "txn_history".equals(pageName)
                            || "p2p".equals(pageName)
                            || "p2m".equals(pageName)
                            || "mobile_prepaid".equals(pageName)
                            || "mobile_postpaid".equals(pageName)
                            || "wallet_dashboard".equals(pageName)
                            || "everyday_card_mgmt".equals(pageName)
                            || "web_app".equals(pageName)
                            || "personal-loan".equals(pageName)
                            || "personal-loan-dropoff".equals(pageName)
                            || "ar_setting".equals(pageName))) {
                        sessionInfo.setOlaMoneyDeepLinkData(data);
                    }
                    break;
                }

                default:
                    EventTagger.trackLaunchEvent("om_incorrect_deeplink", data.toString());
            }
        }
    }

    /**
     * Returns true only when a link was pending. The link is cleared after routing returns, so a
     * second call without a new `storeDeeplinkData` returns false.
     */
    public boolean handlePendingDeeplink() {
        final Uri deeplinkUri = sessionInfo.getOlaMoneyDeepLinkData();
        if (deeplinkUri != null) {
            sessionInfo.tagEventImmediate("deeplink_invoked", new HashMap<String, String>() {{
                put("deeplink", deeplinkUri.toString());
            }});
            Log.e("Biometric_22", "handleDeeplink_!");
            Log.e("getIntent", "135");
            // Passing this.context marks the launch as pending, so show_biometric is true. The
            // null activity and fragment make this.context start the screen.
            routeDeeplink(deeplinkUri, null, null, -1, true, this.context);
            sessionInfo.setOlaMoneyDeepLinkData(null);
            return true;
        } else
            return false;
    }

}
