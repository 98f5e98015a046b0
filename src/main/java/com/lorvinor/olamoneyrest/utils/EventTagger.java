/*
 * Turns user actions and screen states into analytics events: each static method fills a string
 * attribute map and hands it, with a fixed or caller-given event name, to the OMSessionInfo
 * singleton's tagEvent or tagEventImmediate. Shared builders supply common attribute sets:
 * buildCommonParams for user, flow, device, location and tenant; buildCreditParams and
 * buildPostpaidParams for the product and user tier taken from OMPostpaidActivity's cross-sell
 * product; and buildSessionParams for the screen fields that are non-empty. Several methods switch
 * to the immediate variant when a deeplink or flag string is non-empty. Others fall back to the
 * no-attribute tagEvent when their map would be empty. The tag-prefixed methods at the end forward
 * to the track methods under the names the screens call, so both sets send the same events.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.dataextraction.DataUtils;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.BareBoneResponse;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class has no fields and every method is static, so each call reads live values at the moment
 * it runs: the session singleton, the client singleton, Build constants and the cross-sell product
 * item.
 */
public class EventTagger {


    /**
     * A null or empty map selects the no-attribute tagEvent overload, so callers may pass null.
     * Otherwise the caller's own map object is handed over as the attributes.
     */
    public static void trackCombinedDashboardTileViewed(HashMap<String, String> eventAttributeData){
        if(eventAttributeData!=null && !eventAttributeData.isEmpty()){
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_viewed",eventAttributeData);
        }else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_viewed");
        }
    }

    /**
     * Tags payment complete when success is true and payment failure when it is false, but only
     * when passType is non-empty; a null or empty passType sends nothing at all. It is reached
     * after the success/failure screen event and from tagInAppPaymentSuccess.
     */
    private static void trackPaymentResult(boolean success, String amount, String merchantId, String passType, String flowid) {
        if (!TextUtils.isEmpty(passType)) {
            Map<String, String> eventAttributeData = new HashMap<>();
            eventAttributeData.put("amount attribute", amount);
            eventAttributeData.put("merchant id", merchantId);
            eventAttributeData.put("pass_type", passType);
            eventAttributeData.put("flow_id", flowid);
            if (success) {
                OMSessionInfo.getInstance().tagEvent("payment complete", eventAttributeData);
            } else {
                OMSessionInfo.getInstance().tagEvent("payment failure", eventAttributeData);
            }
        }
    }

    public static void trackWalletDashboardLoadingErrorRetryClicked(){
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_loading_error_retry_clicked");
    }


    /**
     * Goes through trackCreditCta, so the event carries the postpaid product attributes with
     * source stored under the cta key.
     */
    public static void trackCrossSellBannerDetailsClicked(String source, Context context){
        trackCreditCta("cross_sell_banner_details_clicked",context,source);
    }

    /**
     * Common is only read as a flag. Null or empty sends through tagEvent, and any other text, for
     * example "1", sends through tagEventImmediate. userID is not stored itself; it keys the
     * client's pending-nonce lookup that becomes flow_id.
     */
    public static void trackFlowEvent(String Tag,String Common, String Source, Context con, String userID)
    {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String,String>();
        OlaClient pref = OlaClient.getInstance(con);

        myMap.put("Source", Source);
        myMap.put("flow_id", pref.getPendingNonce(userID));
        // user_id is read from the session rather than taken from the userID argument.
        myMap.put("user_id", sessionInfo.getUserId());
        // session_id holds whatever getAdvertisingId2 returns from the client obtained with con.
        myMap.put("session_id", pref.getAdvertisingId2());
        // OS and device come from the running build's release string and model, not from the
        // session.
        myMap.put("OS", String.valueOf(Build.VERSION.RELEASE));
        myMap.put("app_version", sessionInfo.getAppVersionName());
        myMap.put("device", Build.MODEL);
        // tenant is one of two fixed literals, chosen by isThisCabsApp() at call time.
        if(sessionInfo.isThisCabsApp()){
            myMap.put("tenant", "CABSAPP");
        }else{
            myMap.put("tenant", "OMAPP");
        }
        if(TextUtils.isEmpty(Common))sessionInfo.tagEvent(Tag,myMap);
        else sessionInfo.tagEventImmediate(Tag,myMap);
    }

    /**
     * errorMessage is stored as given. A null message becomes a null attribute value, which
     * HashMap accepts.
     */
    public static void trackWalletDashboardLoadingErrorShown(String errorMessage){
        Map<String,String> eventData= new HashMap<>();
        eventData.put("error reason",errorMessage);
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_loading_error_shown",eventData);
    }

    /**
     * Sends the caller's tag with only the user tier: pp+ when the session reports a postpaid-plus
     * user, pp otherwise. The map is logged at error level before tagging.
     */
    public static void trackCreditConsent(String tag){
        Map<String,String> eventData=new HashMap<>();
        if(OMSessionInfo.getInstance().isPostPaidPlusUser()){
            eventData.put("user","pp+");
        }else {
            eventData.put("user", "pp");
        }
        Log.e("creditConsentTag",tag+" "+eventData);
        OMSessionInfo.getInstance().tagEvent(tag,eventData);
    }

    /**
     * Same attributes and delivery choice as trackFlowEvent, plus "channel" and "campaign".
     * "Source" is filled from the Source parameter, and userId keys the pending nonce lookup.
     */
    public static void trackCampaignEvent(String Tag,String Common, String Source, Context con, String userId, String channel, String campaign)
    {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        // channel and campaign are put even when null, so they appear as null values rather than
        // being left out. The rest of the map is built in the same order as in trackFlowEvent.
        Map<String, String> myMap = new HashMap<String,String>();
        OlaClient pref = OlaClient.getInstance(con);
        myMap.put("Source", Source);
        myMap.put("flow_id", pref.getPendingNonce(userId));
        myMap.put("user_id", sessionInfo.getUserId());
        myMap.put("session_id", pref.getAdvertisingId2());
        myMap.put("OS", String.valueOf(Build.VERSION.RELEASE));
        myMap.put("app_version", sessionInfo.getAppVersionName());
        myMap.put("device", Build.MODEL);
        myMap.put("channel", channel);
        myMap.put("campaign", campaign);
        if(sessionInfo.isThisCabsApp()){
            myMap.put("tenant", "CABSAPP");
        }else{
            myMap.put("tenant", "OMAPP");
        }
        if(TextUtils.isEmpty(Common))sessionInfo.tagEvent(Tag, myMap);
        else
        sessionInfo.tagEventImmediate(Tag, myMap);
    }


    /**
     * All attributes come from Utils.buildPageShowAttributes, built from the page-show limit and
     * flow id.
     */
    public static void trackWalletDashboardPageShow(String pageShowTimeLimit, String flowId){
        OMSessionInfo.getInstance().tagEvent("wallet_dashboard_page_show_event", Utils.buildPageShowAttributes(pageShowTimeLimit, flowId));
    }

    /**
     * Uses only the buildCreditParams attributes. user is always present; product, premium and
     * source are added only when the cross-sell product has both a code and an amount.
     */
    public static void trackCreditEvent(String Tag, Context con) {
        Map<String, String> myMap = buildCreditParams(con);
        Log.e("creditEventTag", Tag + " " + myMap);
        OMSessionInfo.getInstance().tagEvent(Tag, myMap);
    }

    public static void trackClearDuesBoxShown() {
        OMSessionInfo.getInstance().tagEvent("Clear Dues Box Shown");
    }

    /**
     * A null or empty tile map selects the no-attribute overload. Otherwise the caller's map is
     * sent unchanged.
     */
    public static void trackWalletDashboardTileClicked(HashMap<String, String> tileName){
        if(tileName!=null && !tileName.isEmpty()){
            OMSessionInfo.getInstance().tagEvent("wallet_dashboard_tile_clicked",tileName);
        }else {
            OMSessionInfo.getInstance().tagEvent("wallet_dashboard_tile_clicked");
        }
    }

    /**
     * Tags a credit event together with the given order status.
     *
     * @param Tag
     * @param con
     */

    public static void trackCreditStatusEvent(String Tag, Context con, String orderStatus) {
        // status is added on top of the credit params. buildCreditParams never writes that key, so
        // nothing it set is overwritten.
        Map<String, String> myMap = buildCreditParams(con);
        myMap.put("status", orderStatus);
        Log.e("creditEventTag", Tag + " " + myMap);
        OMSessionInfo.getInstance().tagEvent(Tag, myMap);
    }

    /**
     * An empty or null source sends the event without attributes. Otherwise a one-entry map
     * holding src is built with double-brace initialization.
     */
    public static void trackClearOlaCreditClick(String source) {
        if(!TextUtils.isEmpty(source)){
            Map<String, String> myMap = new HashMap<String, String>() {{
                put("src", source);
            }};
            OMSessionInfo.getInstance().tagEvent("clear ola credit click event", myMap);
        }else {
            OMSessionInfo.getInstance().tagEvent("clear ola credit click event");
        }

    }

    /**
     * A non-empty deeplink is both recorded and the trigger for tagEventImmediate. Without one,
     * the map holds only app_name and goes through tagEvent.
     */
    public static void trackWebScreenLaunched(String deeplink){
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String,String>();
        if(!TextUtils.isEmpty(deeplink)){
            myMap.put("deeplink",deeplink);
        }
        myMap.put("app_name",sessionInfo.getAppName());
        if(TextUtils.isEmpty(deeplink)){
            sessionInfo.tagEvent("web_screen_launched", myMap);
        }else {
            sessionInfo.tagEventImmediate("web_screen_launched", myMap);
        }
    }

    /**
     * The tag argument becomes the status value under the fixed event ps_payment_response. For
     * example, trackPaymentSystemResponse("FAILED", con) tags ps_payment_response with the credit
     * params plus status FAILED.
     */
    public static void trackPaymentSystemResponse(String tag, Context con) {
        trackCreditStatusEvent("ps_payment_response", con, tag);
    }

    public static void trackClearDuesRetryClicked(){
        OMSessionInfo.getInstance().tagEvent("Clear Dues failed & Retry Clicked");
    }

    /**
     * Writes deeplink into the caller's own map, so params must be non-null and mutable, and the
     * caller sees the added key afterwards. A non-empty source both adds the key and selects
     * tagEventImmediate.
     */
    public static void trackDeeplinkEvent(String tag,HashMap params,String source){
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        if(!TextUtils.isEmpty(source)){
            params.put("deeplink",source);
        }
        if(TextUtils.isEmpty(source)){
            sessionInfo.tagEvent(tag,params);
        }else {
            sessionInfo.tagEventImmediate(tag,params);
        }
    }
    /**
     * Tags a credit event with the postpaid product attributes.
     *
     * @param Tag
     */

    public static void trackCreditEventWithPostpaid(String Tag, Context con) {
        // Attributes come from buildPostpaidParams, so user and source are both the fixed value
        // pp, and product is present only while a cross-sell product item is set.
        Map<String, String> myMap = buildPostpaidParams(con);
        Log.e("creditEventTag", Tag + " " + myMap);
        OMSessionInfo.getInstance().tagEvent(Tag, myMap);
    }

    /**
     * A null or empty source sends the event bare. Otherwise source is recorded under the
     * direction key.
     */
    public static void trackOlaCreditDueApiFailure(String source) {
        if(TextUtils.isEmpty(source)){
            OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure");
        }else {
            Map<String, String> myMap = new HashMap<String, String>() {{
                put("direction", source);
            }};
            OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure", myMap);
        }
    }

    /**
     * deeplink and page are added only when non-empty, while error_code is always added as decimal
     * text, so 404 becomes "404". A deeplink also switches delivery to tagEventImmediate.
     */
    public static void trackWebScreenLoadError(String deeplink, int errorCode, String webPage) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(deeplink)) {
            myMap.put("deeplink", deeplink);
        }
        myMap.put("error_code", String.valueOf(errorCode));
        if (!TextUtils.isEmpty(webPage)) {
            myMap.put("page", webPage);
        }
        myMap.put("app_name", sessionInfo.getAppName());
        if (TextUtils.isEmpty(deeplink)) {
            sessionInfo.tagEvent("web_screen_load_error", myMap);
        } else {
            sessionInfo.tagEventImmediate("web_screen_load_error", myMap);
        }
    }

    /**
     * Starts from buildPostpaidParams, adds cta, then logs the map at error level before tagging.
     * The cross-sell banner and blocker-benefits events both arrive here.
     */
    public static void trackCreditCta(String Tag, Context con, String cta) {
        Map<String, String> eventData = buildPostpaidParams(con);
        eventData.put("cta", cta);
        Log.e("creditEventTag", Tag + " " + eventData);
        OMSessionInfo.getInstance().tagEvent(Tag, eventData);
    }


    public static void trackCreditPayByOlaMoneyClick() {
        OMSessionInfo.getInstance().tagEvent("credit pay by ola money click event");
    }

    /**
     * web_url is left out when webPage is empty. app_name is always added, so the map is never
     * empty.
     */
    public static void trackWebviewLoadingFinished(String webPage) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(webPage)) {
            myMap.put("web_url", webPage);
        }
        myMap.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("webview_loading_finished", myMap);
    }

    /**
     * position is stored as decimal text, so banner 0 becomes "0". appContext goes under context
     * and appAdId under Banner name.
     */
    public static void trackPaymentStatusBannerClicked(int position,
                                                       String appContext,
                                                       String appAdId) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("Banner position", String.valueOf(position));
        eventAttributes.put("context", appContext);
        eventAttributes.put("Banner name", appAdId);
        OMSessionInfo.getInstance().tagEvent("payment_status_page_banner_clicked", eventAttributes);
    }

    public static void trackOlaCreditDueApiSuccess(String source) {
        if(TextUtils.isEmpty(source)){
            OMSessionInfo.getInstance().tagEvent("ola credit due Api success");
        }else {
            Map<String, String> myMap = new HashMap<String, String>() {{
                put("direction", source);
            }};
            OMSessionInfo.getInstance().tagEvent("ola credit due Api success", myMap);
        }

    }

    public static void trackWebviewLoadingStarted(String webPage) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(webPage)) {
            myMap.put("web_url", webPage);
        }
        myMap.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("webview_loading_started", myMap);
    }

    /**
     * Same keys as the clicked variant; only the event name differs.
     */
    public static void trackPaymentStatusBannerShown(int position,
                                                     String appContext,
                                                     String appAdId) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("Banner position", String.valueOf(position));
        eventAttributes.put("context", appContext);
        eventAttributes.put("Banner name", appAdId);
        OMSessionInfo.getInstance().tagEvent("payment_status_page_banner_shown", eventAttributes);
    }

    public static void trackDashboardLoadingErrorRetryClicked() {
        OMSessionInfo.getInstance().tagEvent("Dashboard loading error Retry clicked");
    }

    public static void trackTransactionDetailsWebLaunch() {
        OMSessionInfo.getInstance().tagEvent("transaction_details_screen_page_launch_web");
    }

    /**
     * The in-app payment screen events share four keys: merchant id, amount, action and flow_id.
     * Values are stored as passed, null included.
     */
    public static void trackClearDuesOptionSelected(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_Option_selected", myMap);
    }

    public static void trackDashboardLoadingErrorShown() {
        OMSessionInfo.getInstance().tagEvent("Dashboard loading error shown");
    }

    public static void trackClearDuesOrLoadPayScreenLaunch(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_or_load&Pay_option_screen_launch", myMap);
    }

    public static void trackCreditInfoPageShow(String pageShowTimeLimit, String flowId){
        OMSessionInfo.getInstance().tagEvent("credit info page show event", Utils.buildPageShowAttributes(pageShowTimeLimit, flowId));
    }

    /**
     * Unlike trackWebScreenLaunched, deeplink is put even when source is null or empty; only the
     * delivery path depends on whether it is empty.
     */
    public static void trackLaunchEvent(String tag, String source) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put("deeplink", source);
        myMap.put("app_name", sessionInfo.getAppName());
        if(TextUtils.isEmpty(source)){
            sessionInfo.tagEvent(tag, myMap);
        }
        else{
            sessionInfo.tagEventImmediate(tag, myMap);
        }
    }

    public static void trackOlaCreditDueApiFailureTop() {
        OMSessionInfo.getInstance().tagEvent("ola credit due Api Failure_top");
    }

    /**
     * Same steps as trackDeeplinkEvent: it mutates the caller's params map and uses the immediate
     * path only when source is non-empty.
     */
    public static void trackDeeplinkEventWithMap(String tag,HashMap params,String source){
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        if(!TextUtils.isEmpty(source)){
            params.put("deeplink",source);
        }
        if(TextUtils.isEmpty(source)){
            sessionInfo.tagEvent(tag,params);
        }else {
            sessionInfo.tagEventImmediate(tag,params);
        }
    }

    public static void trackIIconClicked() {
        OMSessionInfo.getInstance().tagEvent("i icon clicked");
    }

    public static void trackBlockerBenefitsView(String source, Context con){
        // Delegates to trackCreditCta, with source recorded under cta.
        trackCreditCta("ps_blocker_benefits_view",con,source);
    }

    public static void trackOkayButtonBottomsheet() {
        OMSessionInfo.getInstance().tagEvent("Okay button in the bottomsheet");
    }

    /**
     * buildSessionParams supplies type, Unique session id and Source from screenType, sessionId
     * and pageOrder, with no Header text. Page Name is then always added, even when null.
     */
    public static void trackCrossClicked(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        eventAttributeData.put("Page Name", pageName);
        OMSessionInfo.getInstance().tagEvent("Clicked cross", eventAttributeData);
    }

    @NonNull
    private static Map<String, String> buildSessionParams(String screenType, String screenId, String sessionId, String pageOrder) {
        // Each argument is added only when non-empty, so the map can come back empty, and several
        // callers use that to pick the no-attribute tagEvent. Keys are fixed by position, whatever
        // names callers give their arguments: the first becomes type, the second Header text, the
        // third Unique session id and the fourth Source.
        Map<String, String> eventAttributeData = new HashMap<>();
        if (!TextUtils.isEmpty(screenType)) {
            eventAttributeData.put("type", screenType);
        }
        if (!TextUtils.isEmpty(screenId)) {
            eventAttributeData.put("Header text", screenId);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            eventAttributeData.put("Unique session id", sessionId);
        }
        if (!TextUtils.isEmpty(pageOrder)) {
            eventAttributeData.put("Source", pageOrder);
        }
        return eventAttributeData;
    }


    /**
     * Both inputs are optional. With neither present the event is sent without attributes; cta
     * "top" with a null orderId yields only direction.
     */
    public static void trackClearDuesPaymentStarted(String cta, String orderId) {
        Map<String, String> myMap = new HashMap<>();

        if (!TextUtils.isEmpty(cta)) {
            myMap.put("direction", cta);
        }
        if (!TextUtils.isEmpty(orderId)) {
            myMap.put("order id", orderId);
        }

        if (myMap.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Clear Dues payment started");
        } else {
            OMSessionInfo.getInstance().tagEvent("Clear Dues payment started", myMap);
        }
    }

    /**
     * time and sms_count are sent as decimal text. The build fingerprint goes under Source only
     * when Build.FINGERPRINT is non-null.
     */
    public static void trackDataReadTime(long timeTaken, int smsCount) {
        Map<String, String> myMap = new HashMap<>();

        myMap.put("time", String.valueOf(timeTaken));
        myMap.put("sms_count", String.valueOf(smsCount));

        String finger_print = Build.FINGERPRINT;
        if (finger_print != null)
            myMap.put("Source", finger_print);

        OMSessionInfo.getInstance().tagEvent("data_read_time", myMap);
    }

    /**
     * A null or empty map selects the bare event; otherwise the caller's map is passed through.
     */
    public static void trackPostpaidDashboardTileClicked(HashMap<String, String> tileName){
        if(tileName!=null && !tileName.isEmpty()){
            OMSessionInfo.getInstance().tagEvent("postpaid_dashboard_tile_clicked",tileName);
        }else {
            OMSessionInfo.getInstance().tagEvent("postpaid_dashboard_tile_clicked");
        }
    }

    /**
     * Tags In_app_Pay_now_clicked first, then calls trackDirectPaymentInitiated, which adds direct
     * payment initiated only for a non-empty passType. passType itself is not put in the first
     * event's map.
     */
    public static void trackPayNowClicked(String merchantId, String Amount, String Action, String passType, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_Pay_now_clicked", myMap);
        trackDirectPaymentInitiated(Amount, passType, flowId);
    }

    public static void trackTransactionHistoryClicked() {
        OMSessionInfo.getInstance().tagEvent("Transaction History Clicked");
    }

    /**
     * transaction_id and failure_reason are added only when non-null. After the screen event, the
     * outcome is derived from paymentStatus by an exact, case-sensitive match: "success" tags
     * payment complete, while "Success" or "failed" tag payment failure. Either one is sent only
     * when passType is non-empty.
     */
    public static void trackPaymentSuccessFailureScreen(String merchantId, String Amount, String Action,
                                                                                 String paymentStatus, String transactionId,
                                                                                 String failureReason, String passType, String sessionFlowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("payment_status", paymentStatus);
        if (transactionId != null)
            myMap.put("transaction_id", transactionId);
        if (failureReason != null)
            myMap.put("failure_reason", failureReason);
        myMap.put("flow_id", sessionFlowId);
        OMSessionInfo.getInstance().tagEvent("In_app_payment_success_failure_screen_launch", myMap);
        trackPaymentResult("success".equals(paymentStatus), Amount, merchantId, passType, sessionFlowId);
    }

    public static void trackPayNowScreenLaunch(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_Pay_now_screen_launch", myMap);
    }

    public static void trackSiDeleteFailure(){
        OMSessionInfo.getInstance().tagEvent("si_delete_failure");
    }

    /**
     * Action clear_pp selects In_app_clear_due_clicked; any other action, including null, selects
     * In_app_Pay_amount_clicked. Calling equals on the literal avoids dereferencing a null Action.
     */
    public static void trackPayAmountClicked(String merchantId, String Amount, String Action, String instrument, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("instrument_selected", instrument);
        myMap.put("flow_id", flowId);
        if ("clear_pp".equals(Action)) {
            OMSessionInfo.getInstance().tagEvent("In_app_clear_due_clicked", myMap);
        } else {
            OMSessionInfo.getInstance().tagEvent("In_app_Pay_amount_clicked", myMap);
        }
    }

    public static void trackSiDeleteRequested() {
        OMSessionInfo.getInstance().tagEvent("si_delete_requested");
    }

    /**
     * Uses three keys only, with no action.
     */
    public static void trackLoadingScreenLaunch(String merchantId, String Amount, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_loading_screen_launch", myMap);
    }

    public static void trackSiDeleteSuccess() {
        OMSessionInfo.getInstance().tagEvent("si_delete_success");
    }

    /**
     * Chooses between two bare event names by the flag; no attributes are sent.
     */
    public static void trackPaymentStatusCardLoad(boolean success) {
        if (success) {
            OMSessionInfo.getInstance().tagEvent("payment_status_page_card_load_success");
        } else {
            OMSessionInfo.getInstance().tagEvent("payment_status_page_card_load_failure");
        }
    }

    /**
     * transaction_id is left out when null; the other four keys are always present.
     */
    public static void trackPaymentDoneClick(String merchantId, String Amount, String Action, String transactionId, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        if (transactionId != null)
            myMap.put("transaction_id", transactionId);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_payment_done_click", myMap);
    }

    /**
     * Double-brace initialization builds a one-entry anonymous HashMap, with status rendered as
     * "true" or "false".
     */
    public static void trackPaymentStatusPageLaunched(final boolean status) {
        OMSessionInfo.getInstance().tagEvent("payment_status_page_launched", new HashMap<String, String>() {{
            put("loading_cards", String.valueOf(status));
        }});
    }

    /**
     * An empty tile name sends the event bare. Otherwise the name goes under item_name.
     */
    public static void trackEverydayCardSettingsTileClicked(String tileName){
        if(!TextUtils.isEmpty(tileName)) {
            Map<String, String> eventData = new HashMap<>();
            eventData.put("item_name", tileName);
            OMSessionInfo.getInstance().tagEvent("everyday_card_settings_tile_clicked", eventData);
        }else{
            OMSessionInfo.getInstance().tagEvent("everyday_card_settings_tile_clicked");
        }
    }

    public static void trackPostpaidNotAvailable(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_postpaid_not_available", myMap);
    }


    /**
     * web_url is optional, and app_name is always present.
     */
    public static void trackExitWebviewClick(String webPage) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(webPage)) {
            myMap.put("web_url", webPage);
        }
        myMap.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("exit_webview_click", myMap);
    }

    public static void trackRetakeButtonClicked(String pageName, String screenType, String sessionId, String pageOrder) {
        // Built the same way as trackCrossClicked, under a different event name.
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        eventAttributeData.put("Page Name", pageName);
        OMSessionInfo.getInstance().tagEvent("Retake Button clicked", eventAttributeData);
    }

    public static void trackFixedCycleKnowMoreClicked() {
        OMSessionInfo.getInstance().tagEvent("Fixed cycle know more clicked");
    }

    /**
     * Same four payment keys as the other in-app screen events.
     */
    public static void trackRetryClicked(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_retry_clicked", myMap);
    }


    /**
     * creditContext is stored under "context" after the credit parameters.
     */
    public static void trackCreditContext(String Tag, Context con, final String creditContext) {
        // Logged at error level under creditEventTag before tagging, like the other credit events.
        Map<String, String> myMap = buildCreditParams(con);
        myMap.put("context", creditContext);
        Log.e("creditEventTag", Tag + " " + myMap);
        OMSessionInfo.getInstance().tagEvent(Tag, myMap);
    }

    public static void trackReviewScreenLaunched(String pageOrder, String screenType, String sessionId, String pageName) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageName);
        eventAttributeData.put("Page Name", pageOrder);
        OMSessionInfo.getInstance().tagEvent("review_screen_launched", eventAttributeData);
    }

    /**
     * Assembles the shared attribute set for error and BBPS events and returns it mutable so
     * callers can add keys. sessionFlowId keys the client's pending-nonce lookup. A null nonce,
     * advertising id or user id is stored as an empty string, so those three keys always hold
     * text. The timestamp comes from currentTimestamp and the location from
     * DataUtils.getLocationString for the context.
     */
    public static Map<String, String> buildCommonParams(Context context, String sessionFlowId) {
        Map<String, String> eventAttributes = new HashMap<>();
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        OlaClient olaClient = OlaClient.getInstance(context);
        String sessionId = olaClient.getPendingNonce(sessionFlowId);
        String advertisingId = olaClient.getAdvertisingId2();
        String userId = sessionInfo.getUserId();
        String timestamp = currentTimestamp();
        String location = DataUtils.getLocationString(context);
        eventAttributes.put("user_id", (userId == null ? "" : userId));
        eventAttributes.put("flow_id", (sessionId == null ? "" : sessionId));
        eventAttributes.put("session_id", (advertisingId == null ? "" : advertisingId));
        eventAttributes.put("timestamp", timestamp);
        eventAttributes.put("user_device_model", Build.MODEL);
        // device_os is a fixed literal, while its version comes from the running build.
        eventAttributes.put("device_os", "Android");
        eventAttributes.put("device_os_version", String.valueOf(Build.VERSION.RELEASE));
        eventAttributes.put("location", location);
        eventAttributes.put("app_version", sessionInfo.getAppVersionName());
        // tenant follows the same isThisCabsApp() choice as in trackFlowEvent.
        if (sessionInfo.isThisCabsApp()) {
            eventAttributes.put("tenant", "CABSAPP");
        } else {
            eventAttributes.put("tenant", "OMAPP");
        }
        return eventAttributes;
    }

    /**
     * Nothing is tagged when the title is empty. mLastSource is stored under Source even when
     * null.
     */
    public static void trackHelpItemClicked(String helpItemTitle, String mLastSource) {
        if (!TextUtils.isEmpty(helpItemTitle)) {
            Map<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("item_name", helpItemTitle);
            eventAttributes.put("Source", mLastSource);
            OMSessionInfo.getInstance().tagEvent("help_item_clicked", eventAttributes);
        }
    }

    /**
     * dues_exists holds the flag as the text true or false.
     */
    public static void trackSiDeleteClicked(final boolean value) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("dues_exists", String.valueOf(value));
        OMSessionInfo.getInstance().tagEvent("si_delete_clicked", eventAttributes);
    }

    /**
     * product is added only while OMPostpaidActivity holds a cross-sell product item, set to its
     * code or to an empty string when the code is null. user and source are always pp.
     */
    private static Map<String, String> buildPostpaidParams(Context con) {
        Map<String, String> myMap = new HashMap<>();
        if (OMPostpaidActivity.getCrossSellProductItem() != null) {
            String productCode = OMPostpaidActivity.getCrossSellProductItem().productCode;
            if (productCode != null) {
                myMap.put("product", productCode);
            } else {
                myMap.put("product", "");
            }
        }
        myMap.put("user", "pp");
        myMap.put("source", "pp");
        return myMap;
    }

    /**
     * Always goes through tagEventImmediate, with app_name as the only attribute.
     */
    public static void trackAppNameImmediate(String tag) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = new HashMap<String, String>();

        myMap.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEventImmediate(tag, myMap);
    }

    /**
     * Same four payment keys; the saved-VPA alias tagInAppSavedVpaPayClicked lands here.
     */
    public static void trackUpiPayAmountClicked(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);

        OMSessionInfo.getInstance().tagEvent("In_app_UPI_pay_amount_clicked", myMap);
    }

    /**
     * Reads OMPostpaidActivity's cross-sell product into a local once the null check passes.
     * product, premium and source are written together only when both productCode and amount are
     * non-null, so a product with a code but no amount adds nothing.
     */
    private static Map<String, String> buildCreditParams(Context con) {
        Map<String, String> myMap = new HashMap<>();
        if (OMPostpaidActivity.getCrossSellProductItem() != null) {
            CrossSellProduct.Product mCrossSellProduct = OMPostpaidActivity.getCrossSellProductItem();
            String productCode = mCrossSellProduct.productCode;
            if (productCode != null && mCrossSellProduct.amount != null) {
                myMap.put("product", productCode);
                myMap.put("premium", mCrossSellProduct.amount);
                myMap.put("source", "pp");
            }
        }
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        // user is always written: pp+ for a postpaid-plus session, pp otherwise. So the returned
        // map never comes back empty.
        if (sessionInfo.isPostPaidPlusUser()) {
            myMap.put("user", "pp+");
        } else {
            myMap.put("user", "pp");
        }
        return myMap;
    }

    public static void trackUpdateAvailableIgnored() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_available_ignored");
    }

    /**
     * Both counters are sent as decimal text, for example 3 and 1 become "3" and "1".
     */
    public static void trackShortcutConfirmClick(int toastShownCounter, int toastCloseCounter) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("shortcut_toast_shown_counter", String.valueOf(toastShownCounter));
        eventAttributes.put("shortcut_toast_close_counter", String.valueOf(toastCloseCounter));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_confirm_click", eventAttributes);
    }

    /**
     * Returns System.currentTimeMillis() as base-10 text. buildCommonParams uses it for its
     * timestamp key.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * updateType is stored as given under update_type.
     */
    public static void trackUpdateAvailableShown(String updateType) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("update_type", updateType);
        OMSessionInfo.getInstance().tagEvent("in_app_update_available_shown", eventAttributes);
    }

    /**
     * The toast duration is a long sent as decimal text, alongside the same two counters as the
     * confirm event.
     */
    public static void trackShortcutAddClick(long toastDuration, int toastShownCounter, int toastCloseCounter) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("shortcut_toast_duration", String.valueOf(toastDuration));
        eventAttributes.put("shortcut_toast_shown_counter", String.valueOf(toastShownCounter));
        eventAttributes.put("shortcut_toast_close_counter", String.valueOf(toastCloseCounter));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_add_click", eventAttributes);
    }

    /**
     * Same four payment keys under the activate-pay-or-load screen event.
     */
    public static void trackActivatePayOrLoadScreenLaunch(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_activate_pay_or_load&Pay_option_screen_launch", myMap);
    }

    public static void trackUpdateDownloadClicked() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_download_clicked");
    }

    /**
     * Carries the same three keys as the add-click event, under the close event name.
     */
    public static void trackShortcutCloseClick(long toastDuration, int toastShownCounter, int toastCloseCounter) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("shortcut_toast_duration", String.valueOf(toastDuration));
        eventAttributes.put("shortcut_toast_shown_counter", String.valueOf(toastShownCounter));
        eventAttributes.put("shortcut_toast_close_counter", String.valueOf(toastCloseCounter));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_close_click", eventAttributes);
    }

    /**
     * Like trackPayNowClicked: its own event first, then direct payment initiated if passType is
     * non-empty.
     */
    public static void trackActivateAndPayClicked(String merchantId, String Amount, String Action, String passType, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_Activate_and_Pay_clicked", myMap);
        trackDirectPaymentInitiated(Amount, passType, flowId);
    }

    /**
     * tagFlexibleUpdateStarted and tagInAppUpdateStarted both arrive here, the first with the
     * fixed type flexible.
     */
    public static void trackUpdateDownloadStarted(String updateType) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("update_type", updateType);
        OMSessionInfo.getInstance().tagEvent("in_app_update_download_started", eventAttributes);
    }

    /**
     * The toast-load event carries the two counters only, without a duration.
     */
    public static void trackShortcutToastLoad(int toastShownCounter, int toastCloseCounter) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("shortcut_toast_shown_counter", String.valueOf(toastShownCounter));
        eventAttributes.put("shortcut_toast_close_counter", String.valueOf(toastCloseCounter));
        OMSessionInfo.getInstance().tagEvent("ofs_shortcut_toast_load", eventAttributes);
    }

    public static void trackActivatePayScreenLaunch(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_activate_pay_screen_launch", myMap);
    }

    public static void trackUpdateInstallIgnored() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_install_ignored");
    }

    /**
     * params must be non-null because its toString() supplies the payload text. The whole JSON
     * object travels as one string attribute beside the order id.
     */
    public static void trackDortarixPaymentStarted(final JSONObject params, final String OrderId) {
        Map<String, String> eventAttributes = new HashMap<>();
        OMSessionInfo.getInstance().tagEvent("dortarix_sdk_payment_started", new HashMap<String, String>() {{
            put("dortarix_payload", params.toString());
            put("transaction_id", OrderId);
        }});
    }

    /**
     * ssuserId keys the pending-nonce lookup inside buildCommonParams. A null errorMesage is
     * replaced by a fixed generic message, and requestUrl is stored as given. The map is logged at
     * error level before tagging.
     */
    public static void trackErrorEvent(String tag, String requestUrl, String errorMesage, Context con, String ssuserId) {
        {
            Map<String, String> myMap = buildCommonParams(con, ssuserId);

            if (errorMesage != null) {
                myMap.put("error", errorMesage);
            } else {
                myMap.put("error", "Something went wrong");
            }
            myMap.put("requestURL", requestUrl);
            Log.e("Event", myMap.toString());
            OMSessionInfo.getInstance().tagEvent(tag, myMap);
        }
    }

    public static void trackUpdateInstallShown() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_install_shown");
    }

    /**
     * Same session attributes as trackCrossClicked, plus error reason stored as given.
     */
    public static void trackSubmitErrorShown(String pageName, String screenType, String sessionId, String pageOrder, String errorReason) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        eventAttributeData.put("Page Name", pageName);
        eventAttributeData.put("error reason", errorReason);
        OMSessionInfo.getInstance().tagEvent("submit_error_shown", eventAttributeData);
    }

    /**
     * Both values are stored as given, including null.
     */
    public static void trackAuthTokenRequestFailed(String errorReason,String pageName) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("error reason", errorReason);
        myMap.put("Page Name",pageName);
        OMSessionInfo.getInstance().tagEvent("auth_token_request_failed", myMap);
    }

    public static void trackUpdateRestartClicked() {
        OMSessionInfo.getInstance().tagEvent("in_app_update_restart_clicked");
    }

    public static void trackSubmittedMovedNext(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        eventAttributeData.put("Page Name", pageName);
        OMSessionInfo.getInstance().tagEvent("Submitted & moved to next page", eventAttributeData);
    }

    /**
     * Same pattern as trackPayNowClicked: the auto-debit event, then direct payment initiated when
     * passType is non-empty.
     */
    public static void trackAutoDebitInitiated(String merchantId, String Amount, String Action, String passType, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_auto_debit_initiated", myMap);
        trackDirectPaymentInitiated(Amount, passType, flowId);
    }

    /**
     * Package-private. Count is the retry count as decimal text, and Page id holds the order id.
     */
    static void trackBlockerShown(final String orderID, final int mBlockerRetryCount) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("Page id", orderID);
        eventAttributeData.put("Count", String.valueOf(mBlockerRetryCount));
        OMSessionInfo.getInstance().tagEvent("blocker_shown", eventAttributeData);
    }

    /**
     * Nothing is tagged when itemName is empty.
     */
    public static void trackTxItemClicked(String itemName) {
        if (!TextUtils.isEmpty(itemName)) {
            Map<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("item_name", itemName);
            OMSessionInfo.getInstance().tagEvent("tx_item_clicked", eventAttributes);
        }
    }

    /**
     * The BBPS pager and bill-payment events all go through trackBbpsEvent, each with its own
     * fixed tag.
     */
    public static void trackBbpsBillPaymentClick(Context con, String ssuserId) {
        trackBbpsEvent("bbps_bill_payment_click", con, ssuserId);
    }

    /**
     * The error code becomes decimal text, and the error string is stored under error reason.
     */
    public static void trackDortarixInitFailed(final int errorCode, final String errorString) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("error_code", String.valueOf(errorCode));
        eventAttributeData.put("error reason", errorString);
        OMSessionInfo.getInstance().tagEvent("dortarix_init_failed", eventAttributeData);
    }

    /**
     * Same four payment keys under the terms-clicked event.
     */
    public static void trackTncClickedZipcash(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_T&C_clicked_Zipcash", myMap);
    }


    /**
     * wallet_kyc_status is minikyc only when a KYC detail exists and reports isNotFullKyc. A
     * missing detail counts as fullkyc.
     */
    private static void trackBbpsEvent(String bbpsEventTag, Context con, String ssuserId) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        String walletStatus = (sessionInfo.getKycDetail() != null && sessionInfo.getKycDetail().isNotFullKyc) ? "minikyc" : "fullkyc";
        // PP_Plus_status is the text true or false. These keys are laid over the buildCommonParams
        // attributes, and the map is logged at error level before tagging.
        String pPlusStatus = sessionInfo.isPostPaidPlusUser() ? "true" : "false";
        Map<String, String> myMap = buildCommonParams(con, ssuserId);
        myMap.put("wallet_kyc_status", walletStatus);
        myMap.put("PP_Plus_status", pPlusStatus);
        myMap.put("error", "error");
        Log.e("BBPSEventTag", bbpsEventTag + " : " + myMap);
        sessionInfo.tagEvent(bbpsEventTag, myMap);
    }

    /**
     * Only the order id is sent, under transaction_id.
     */
    public static void trackDortarixProcessBeforeInit(final String OrderId) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("transaction_id", OrderId);
        OMSessionInfo.getInstance().tagEvent("dortarix_process_called_before_init", eventAttributeData);
    }

    /**
     * Same four payment keys under the UPI polling back event.
     */
    public static void trackUpiPollingBackClicked(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);

        OMSessionInfo.getInstance().tagEvent("In_app_back_clicked_UPI_polling_screen", myMap);
    }

    public static void trackBbpsPagerBack(Context con, String ssuserId) {
        trackBbpsEvent("bbps_bill_payment_pager_launch_back", con, ssuserId);
    }

    /**
     * growthServer is stored under flow, and the snapshot text under the response key. The
     * snapshot is also written to the error log.
     */
    public static void trackDortarixResponse(final String growthServer, final String OrderId, final String Get_Snapshot) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("flow", growthServer);
        eventAttributeData.put("transaction_id", OrderId);
        eventAttributeData.put("dortarix_response", Get_Snapshot);
        Log.e("Justpay : response", Get_Snapshot);
        OMSessionInfo.getInstance().tagEvent("dortarix_response_received", eventAttributeData);
    }

    /**
     * deeplink is recorded even if null, and the event always goes through tagEvent.
     */
    public static void trackUnknownDeeplink(String deepLink) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        HashMap<String, String> myMap = new HashMap<>();

        myMap.put("deeplink", deepLink);
        myMap.put("app_name", sessionInfo.getAppName());
        sessionInfo.tagEvent("unknown_deeplink_received", myMap);
    }

    public static void trackBbpsPagerViewLaunch(Context con, String ssuserId) {
        trackBbpsEvent("bbps_bill_payment_pager_view_launch", con, ssuserId);
    }

    /**
     * Session attributes plus a Page Name that is always present.
     */
    public static void trackLandedOnPage(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        eventAttributeData.put("Page Name", pageName);
        OMSessionInfo.getInstance().tagEvent("Landed on page", eventAttributeData);
    }

    /**
     * The bare event is sent when screenType, sessionId and pageOrder are all empty; otherwise
     * whatever subset was non-empty is attached.
     */
    public static void trackFeedbackLaunchFailure(String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_failure");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_failure", eventAttributeData);
        }
    }

    /**
     * status must be non-null because equalsIgnoreCase is called on it. Matching ignores case:
     * "SUCCESS" picks the success tag and "fail" the failure tag. Anything else, such as
     * "processing" or an empty string, is reported as Pending. service_name is the string resource
     * named by the enum's mHeaderResId, added only when serviceName is non-null.
     */
    public static void trackBbpsPaymentStatus(String status, String orderId, RechargeTypeEnum serviceName, Context con, String ssuserId) {
        Map<String, String> myMap = buildCommonParams(con, ssuserId);
        if (serviceName != null) {
            myMap.put("service_name", con.getString(serviceName.mHeaderResId));
        }
        myMap.put("transaction_id", orderId);
        String tag = "";
        if (status.equalsIgnoreCase("Success")) {
            tag = "bbps_success_screen_launch";
            myMap.put("payment_status", "Success");
        } else if (status.equalsIgnoreCase("Fail")) {
            tag = "bbps_payment_failure_screen_launch";
            myMap.put("payment_status", "Fail");
        } else {
            tag = "bbps_payment_pending_screen_launch";
            myMap.put("payment_status", "Pending");
        }
        Log.e("BBPSEventTag", tag + " : " + myMap);
        OMSessionInfo.getInstance().tagEvent(tag, myMap);
    }

    public static void trackCombinedDashboardLaunchedFromShortcut(){
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_launched_from_shortcut");
    }

    public static void trackFeedbackBottomsheetLaunch(String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch", eventAttributeData);
        }
    }

    /**
     * errorMesage is stored as given, with no default. tenant is written again using the same
     * isThisCabsApp() test buildCommonParams already applied.
     */
    public static void trackBbpsServiceError(String tag, RechargeTypeEnum serviceName, String errorMesage, Context con, String ssuserId) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        Map<String, String> myMap = buildCommonParams(con, ssuserId);
        if (serviceName != null)
            myMap.put("service_name", con.getString(serviceName.mHeaderResId));
        myMap.put("error", errorMesage);
        if (sessionInfo.isThisCabsApp()) {
            myMap.put("tenant", "CABSAPP");
        } else {
            myMap.put("tenant", "OMAPP");
        }
        OMSessionInfo.getInstance().tagEvent(tag, myMap);
    }

    /**
     * deeplink and web_url are each optional. A non-empty deeplink selects tagEventImmediate.
     */
    public static void trackLaunchingWebPage(String deeplink, String webPage) {
        OMSessionInfo sessionInfo = OMSessionInfo.getInstance();
        HashMap<String, String> myMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(deeplink)) {
            myMap.put("deeplink", deeplink);
        }
        if (!TextUtils.isEmpty(webPage)) {
            myMap.put("web_url", webPage);
        }
        myMap.put("app_name", sessionInfo.getAppName());
        if (TextUtils.isEmpty(deeplink)) {
            sessionInfo.tagEvent("launching_web_page", myMap);
        } else {
            sessionInfo.tagEventImmediate("launching_web_page", myMap);
        }
    }

    /**
     * action fills buildSessionParams' type slot and screenType its Header text slot, because that
     * builder keys by position.
     */
    public static void trackFeedbackLaunchSuccess(String action, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(action, screenType, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_success");
        } else {
            OMSessionInfo.getInstance().tagEvent("feedback_bottomsheet_launch_success", eventAttributeData);
        }
    }

    /**
     * service_name comes from the enum's header string resource, and operatorName is stored as
     * given. The map is logged at error level before tagging.
     */
    public static void trackBbpsOperatorEvent(String tag, @NonNull RechargeTypeEnum serviceName, String operatorName, Context con, String ssuserId) {
        Map<String, String> myMap = buildCommonParams(con, ssuserId);
        if (serviceName != null) {
            myMap.put("service_name", con.getString(serviceName.mHeaderResId));
        }
        myMap.put("operator_name", operatorName);
        Log.e("BBPSEventTag", tag + " : " + myMap);
        OMSessionInfo.getInstance().tagEvent(tag, myMap);
    }

    /**
     * Same four payment keys; tagInAppBackPressed forwards here.
     */
    public static void trackInAppCrossClicked(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_cross_clicked", myMap);
    }

    /**
     * pageName lands under type and screenType under Header text. The bare event is sent when all
     * four inputs are empty.
     */
    public static void trackIntrusionPopUp(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(pageName, screenType, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up");
        } else {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up", eventAttributeData);
        }
    }

    /**
     * When serviceName is null nothing is logged or tagged, though the common params, with their
     * nonce and location lookups, are still built first.
     */
    public static void trackBbpsServiceEvent(String bbpsServiceTag, RechargeTypeEnum serviceName, Context con, String ssuserId) {
        Map<String, String> myMap = buildCommonParams(con, ssuserId);
        if (serviceName != null) {
            myMap.put("service_name", con.getString(serviceName.mHeaderResId));
            Log.e("BBPSEventTag", bbpsServiceTag + " : " + myMap);
            OMSessionInfo.getInstance().tagEvent(bbpsServiceTag, myMap);
        }
    }

    public static void trackLoadPayOptionSelected(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_Load_&_pay_option_selected", myMap);
    }

    /**
     * Package-private. The arguments shift one slot in buildSessionParams: pageName becomes type,
     * screenId becomes Unique session id and sessionId becomes Source, with Header text left out.
     * A non-empty button is added before the emptiness check, so a button alone is enough to send
     * attributes.
     */
    static void trackIntrusionPopUpClick(String pageName, String screenId, String sessionId, String button) {
        Map<String, String> eventAttributeData = buildSessionParams(pageName, null, screenId, sessionId);
        if (!TextUtils.isEmpty(button)) {
            eventAttributeData.put("Button", button);
        }
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up_click");
        } else {
            OMSessionInfo.getInstance().tagEvent("Intrusion_pop_up_click", eventAttributeData);
        }
    }

    public static void trackReviewScreenBackClicked(String pageOrder, String screenType, String sessionId, String pageName) {
        Map<String, String> eventAttributeData = buildSessionParams(screenType, null, sessionId, pageName);
        eventAttributeData.put("Page Name", pageOrder);
        OMSessionInfo.getInstance().tagEvent("review_screen_back_clicked", eventAttributeData);
    }

    /**
     * clear_pp selects the clear-dues failure event; any other or null action selects the
     * load-and-pay bypass failure event. Both carry the same six keys.
     */
    public static void trackBypassFailureScreen(String merchantId, String Amount, String Action, String instrumentFailed, String failureReason, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("instrument_failed", instrumentFailed);
        myMap.put("failure_message", failureReason);
        myMap.put("flow_id", flowId);
        if ("clear_pp".equals(Action)) {
            OMSessionInfo.getInstance().tagEvent("In_app_clear_dues_failure_screen_launch", myMap);
        } else {
            OMSessionInfo.getInstance().tagEvent("In_app_Load&Pay_bypass_failure_screen_launch", myMap);
        }
    }

    /**
     * pageName goes under type and screenType under Header text. The event is bare when all four
     * inputs are empty.
     */
    public static void trackPpDashboardUpsellClicked(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(pageName, screenType, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_clicked");
        } else {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_clicked", eventAttributeData);
        }
    }

    /**
     * Same four payment keys; tagInAppBankListShown forwards here.
     */
    public static void trackBankSelectionSheetLaunched(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_bank_selection_sheet_launched", myMap);
    }

    public static void trackLoadOrClearDirectScreenLaunch(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_Load_or_clear_direct_screen_launch", myMap);
    }

    /**
     * No session id is passed, so the Unique session id key never appears in this event.
     */
    public static void trackPpDashboardUpsellShown(String pageName, String screenType, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(pageName, screenType, null, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_shown");
        } else {
            OMSessionInfo.getInstance().tagEvent("pp_dashboard_upsell_shown", eventAttributeData);
        }
    }

    public static void trackCombinedDashboardRetryClicked(){
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_loading_error_retry_clicked");
    }

    public static void trackLoadSuccess(String orderId, String merchantOrderId, String action, String amount, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", orderId);
        myMap.put("amount", merchantOrderId);
        myMap.put("action", action);
        myMap.put("instrument_selected", amount);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_load_success", myMap);
    }

    /**
     * Keys follow buildSessionParams' positions; tagStatusCheckStarted reaches this with an empty
     * pageOrder.
     */
    public static void trackVerifyingDetailsSheetLaunched(String pageName, String screenType, String sessionId, String pageOrder) {
        Map<String, String> eventAttributeData = buildSessionParams(pageName, screenType, sessionId, pageOrder);
        if (eventAttributeData.isEmpty()) {
            OMSessionInfo.getInstance().tagEvent("upgrade_verifying_details_bottom_sheet_launched");
        } else {
            OMSessionInfo.getInstance().tagEvent("upgrade_verifying_details_bottom_sheet_launched", eventAttributeData);
        }
    }

    /**
     * errorMessage is stored under error reason as given.
     */
    public static void trackCombinedDashboardLoadingErrorShown(String errorMessage){
        Map<String,String> eventData= new HashMap<>();
        eventData.put("error reason",errorMessage);
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_loading_error_shown",eventData);
    }

    /**
     * Both values are stored as given.
     */
    public static void trackMerchantIdentified(String merchantId, String flowId) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("merchant id", merchantId);
        eventAttributeData.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("merchant identified", eventAttributeData);
    }

    /**
     * Each of the three inputs is added only when non-null. The event is still sent through the
     * attribute overload when the map ends up empty.
     */
    public static void trackUploadError(String fileTrackingId, String context, String errorMessage) {
        Map<String, String> eventAttributeData = new HashMap<>();
        if(errorMessage != null)
            eventAttributeData.put("msg", errorMessage);
        if(context != null)
            eventAttributeData.put("context", context);
        if(fileTrackingId != null)
            eventAttributeData.put("tracking_id", fileTrackingId);
        OMSessionInfo.getInstance().tagEvent("upload_error", eventAttributeData);
    }

    public static void trackCombinedDashboardPageShow(String pageShowTimeLimit, String flowId){
        OMSessionInfo.getInstance().tagEvent("combined_dashboard_page_show_event", Utils.buildPageShowAttributes(pageShowTimeLimit, flowId));
    }

    public static void trackUpiVerifyPayClicked(String merchantId, String Amount, String Action, String flowId) {
        Map<String, String> myMap = new HashMap<>();
        myMap.put("merchant id", merchantId);
        myMap.put("amount", Amount);
        myMap.put("action", Action);
        myMap.put("flow_id", flowId);
        OMSessionInfo.getInstance().tagEvent("In_app_UPI_verify_pay_clicked", myMap);
    }

    /**
     * When a response is present, a null status or message becomes an empty string. A null
     * response leaves both keys out.
     */
    public static void trackUploadResult(String fileTrackingId, String context, BareBoneResponse bareBoneResponse) {
        Map<String, String> eventAttributeData = new HashMap<>();
        if(bareBoneResponse != null) {
            eventAttributeData.put("status", bareBoneResponse.status == null ? "" : bareBoneResponse.status);
            eventAttributeData.put("msg", bareBoneResponse.message == null ? "" : bareBoneResponse.message);
        }
        if(context != null)
            eventAttributeData.put("context", context);
        if(fileTrackingId != null)
            eventAttributeData.put("tracking_id", fileTrackingId);
        OMSessionInfo.getInstance().tagEvent("upload_result", eventAttributeData);
    }

    /**
     * A null or empty map selects the bare event.
     */
    public static void trackCombinedDashboardTileClicked(HashMap<String, String> eventData){
        if(eventData!=null && !eventData.isEmpty()){
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_clicked", eventData);
        }else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_clicked");
        }
    }

    /**
     * deviceSpec is stored whole under device_info.
     */
    public static void trackSessionStart(String deviceSpec) {
        Map<String, String> eventAttributeData = new HashMap<>();
        eventAttributeData.put("device_info", deviceSpec);
        OMSessionInfo.getInstance().tagEvent("om_session_start_event", eventAttributeData);
    }

    /**
     * Each input is added only when non-null, and the map is passed to tagEvent even when empty.
     */
    public static void trackDataWorkerStatus(String job, String isSuccessful) {
        Map<String, String> eventAttributeData = new HashMap<>();
        if (job != null) {
            eventAttributeData.put("status", job);
        }
        if (isSuccessful != null) {
            eventAttributeData.put("transaction_id", isSuccessful);
        }
        OMSessionInfo.getInstance().tagEvent("data_worker_status", eventAttributeData);
    }

    /**
     * Same null-or-empty fallback as the other combined dashboard tile events.
     */
    public static void trackCombinedDashboardTileInfoClicked(HashMap<String, String> eventData){
        if(eventData!=null && !eventData.isEmpty()){
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_info_clicked", eventData);
        }else {
            OMSessionInfo.getInstance().tagEvent("combined_dashboard_tile_info_clicked");
        }
    }

    /**
     * Sends direct payment initiated only for a non-empty passType. trackPayNowClicked,
     * trackActivateAndPayClicked and trackAutoDebitInitiated each call it after tagging their own
     * event.
     */
    private static void trackDirectPaymentInitiated(String amount, String passType, String flowId) {
        if (!TextUtils.isEmpty(passType)) {
            Map<String, String> eventAttributeData = new HashMap<>();
            eventAttributeData.put("amount attribute", amount);
            eventAttributeData.put("pass_type", passType);
            eventAttributeData.put("flow_id", flowId);
            OMSessionInfo.getInstance().tagEvent("direct payment initiated", eventAttributeData);
        }
    }

    /**
     * link and Source are each added only when non-null. The event is sent even with an empty map.
     */
    public static void trackTextLinkClicked(String textLink,String source){
        Map<String, String> eventAttributeData = new HashMap<>();
        if (textLink != null) {
            eventAttributeData.put("link", textLink);
        }
        if(source != null)
            eventAttributeData.put("Source", source);
        OMSessionInfo.getInstance().tagEvent("text_link_clicked", eventAttributeData);
    }
    // ---- The names the wallet's screens tag these events by ----

    public static void tagBbpsExit(Context con, String ssuserId) {
        // Alias for the BBPS pager back event.
        trackBbpsPagerBack(con, ssuserId);
    }

    public static void tagBbpsLanding(Context con, String ssuserId) {
        // Alias for the BBPS pager view launch event.
        trackBbpsPagerViewLaunch(con, ssuserId);
    }

    /**
     * Forwards to trackBbpsServiceEvent, so a null serviceName results in no event.
     */
    public static void tagRechargeEvent(String tag, RechargeTypeEnum serviceName, Context con, String ssuserId) {
        trackBbpsServiceEvent(tag, serviceName, con, ssuserId);
    }

    /**
     * This overload is the same route as tagRechargeEvent and tags nothing for a null serviceName.
     */
    public static void tagEvent(String tag, RechargeTypeEnum serviceName, Context con, String ssuserId) {
        trackBbpsServiceEvent(tag, serviceName, con, ssuserId);
    }

    /**
     * Forwards to trackFlowEvent; a non-empty common selects immediate delivery.
     */
    public static void tagEvent(String tag, String common, String source, Context con, String userId) {
        trackFlowEvent(tag, common, source, con, userId);
    }

    /**
     * Forwards to trackBbpsServiceError, which records errorMessage and the service name when one
     * is given.
     */
    public static void tagErrorEvent(String tag, RechargeTypeEnum serviceName, String errorMessage, Context con, String ssuserId) {
        trackBbpsServiceError(tag, serviceName, errorMessage, con, ssuserId);
    }

    /**
     * Tags with the user tier only, through trackCreditConsent.
     */
    public static void tagCreditEvent(String tag) {
        trackCreditConsent(tag);
    }

    /**
     * Carries the error code and text into the init-failed event.
     */
    public static void tagDortarixInitDataFailed(int errorCode, String errorString) {
        trackDortarixInitFailed(errorCode, errorString);
    }

    /**
     * Records only the order id, under the process-before-init event.
     */
    public static void tagDortarixInitRetry(String orderId) {
        trackDortarixProcessBeforeInit(orderId);
    }

    /**
     * params must be non-null, as trackDortarixPaymentStarted calls its toString().
     */
    public static void tagDortarixProcess(JSONObject params, String orderId) {
        trackDortarixPaymentStarted(params, orderId);
    }

    /**
     * Passes the three values straight through to trackDortarixResponse.
     */
    public static void tagDortarixResponse(String growthServer, String orderId, String snapshot) {
        trackDortarixResponse(growthServer, orderId, snapshot);
    }

    public static void tagFixedCycleClicked() {
        // Sends the bare fixed-cycle know-more event.
        trackFixedCycleKnowMoreClicked();
    }

    public static void tagFlexibleUpdateStarted() {
        // Fixes the update type to flexible.
        trackUpdateDownloadStarted("flexible");
    }

    public static void tagInAppUpdateStarted(String updateType) {
        // Passes the caller's updateType through to the download-started event.
        trackUpdateDownloadStarted(updateType);
    }

    public static void tagInAppUpdateAccepted(String updateType) {
        trackUpdateDownloadClicked();
    }

    public static void tagInAppUpdateDismissed() {
        // Maps a dismissal to the update-available-ignored event.
        trackUpdateAvailableIgnored();
    }

    public static void tagInAppBackPressed(String merchantId, String amount, String action, String flowId) {
        // Sent under the In_app_cross_clicked event.
        trackInAppCrossClicked(merchantId, amount, action, flowId);
    }

    public static void tagInAppBankListShown(String merchantId, String amount, String action, String flowId) {
        // Sent under the bank selection sheet event.
        trackBankSelectionSheetLaunched(merchantId, amount, action, flowId);
    }

    public static void tagInAppScreenShown(String merchantId, String amount, String action, String flowId) {
        // Sent under the pay-now screen launch event.
        trackPayNowScreenLaunch(merchantId, amount, action, flowId);
    }

    public static void tagInAppPostpaidDisabled(String merchantId, String amount, String action, String flowId) {
        // Sent under the postpaid-not-available event.
        trackPostpaidNotAvailable(merchantId, amount, action, flowId);
    }

    public static void tagInAppTermsClicked(String merchantId, String amount, String action, String flowId) {
        // Sent under the terms-clicked event.
        trackTncClickedZipcash(merchantId, amount, action, flowId);
    }

    public static void tagInAppSavedVpaPayClicked(String merchantId, String amount, String action, String flowId) {
        // Sent under the UPI pay amount event.
        trackUpiPayAmountClicked(merchantId, amount, action, flowId);
    }

    public static void tagInAppVpaPayClicked(String merchantId, String amount, String action, String flowId) {
        // Sent under the UPI verify-pay event.
        trackUpiVerifyPayClicked(merchantId, amount, action, flowId);
    }

    public static void tagInAppPayClicked(String merchantId, String amount, String action, String instrument, String flowId) {
        // Forwards to trackPayAmountClicked, so action clear_pp switches the event name.
        trackPayAmountClicked(merchantId, amount, action, instrument, flowId);
    }

    public static void tagInAppPaymentSuccess(String merchantId, String amount, String action, String instrument, String flowId) {
        trackPaymentResult(true, amount, merchantId, instrument, flowId);
    }

    public static void tagInAppPaymentFailure(String merchantId, String amount, String action, String instrument,
                                              String failureReason, String flowId) {
        // Forwards to trackBypassFailureScreen, where action clear_pp picks the clear-dues failure
        // event.
        trackBypassFailureScreen(merchantId, amount, action, instrument, failureReason, flowId);
    }

    public static void tagInfoIconClicked() {
        // Sends the bare info-icon event.
        trackIIconClicked();
    }

    public static void tagInfoSheetCtaClicked() {
        // Sends the bare bottom-sheet button event.
        trackOkayButtonBottomsheet();
    }

    public static void tagLinkClicked(String textLink, String source) {
        // The four link-click aliases all end in the same text_link_clicked event with identical
        // keys.
        trackTextLinkClicked(textLink, source);
    }

    public static void tagQuickActionClick(String textLink, String source) {
        trackTextLinkClicked(textLink, source);
    }

    public static void tagStyledLinkClick(String url, String source) {
        trackTextLinkClicked(url, source);
    }

    public static void tagStyledUrlClicked(String url, String source) {
        trackTextLinkClicked(url, source);
    }

    public static void tagNetworkAction(HashMap<String, String> eventAttr) {
        // Hands the caller's map to the wallet dashboard tile event, with the same null-or-empty
        // fallback.
        trackWalletDashboardTileClicked(eventAttr);
    }

    public static void tagNetworkActionClicked(HashMap<String, String> eventAttr) {
        // Hands the caller's map to the postpaid dashboard tile event.
        trackPostpaidDashboardTileClicked(eventAttr);
    }

    public static void tagPaySectionShown() {
        // Sends the bare clear-dues box event.
        trackClearDuesBoxShown();
    }

    public static void tagRetryClick() {
        // Routes to the wallet dashboard retry event.
        trackWalletDashboardLoadingErrorRetryClicked();
    }

    public static void tagRetryClicked() {
        // Routes to the general dashboard retry event, a different event name from tagRetryClick.
        trackDashboardLoadingErrorRetryClicked();
    }

    public static void tagRetakeClick(String pageName, String screenType, String sessionId, String pageOrder) {
        // Forwards unchanged to the retake button event.
        trackRetakeButtonClicked(pageName, screenType, sessionId, pageOrder);
    }

    public static void tagReviewShown(String pageOrder, String screenType, String sessionId, String pageName) {
        // Arguments are passed in the same order to trackReviewScreenLaunched.
        trackReviewScreenLaunched(pageOrder, screenType, sessionId, pageName);
    }

    public static void tagReviewExit(String pageOrder, String screenType, String sessionId, String pageName) {
        // Arguments are passed in the same order to trackReviewScreenBackClicked.
        trackReviewScreenBackClicked(pageOrder, screenType, sessionId, pageName);
    }

    public static void tagSubmitClick(String pageName, String screenType, String sessionId, String pageOrder) {
        // Forwards to the submitted-and-moved event.
        trackSubmittedMovedNext(pageName, screenType, sessionId, pageOrder);
    }

    public static void tagUploadFailure(String pageName, String screenType, String sessionId, String pageOrder, String errorReason) {
        // Forwards to the submit error event, adding error reason.
        trackSubmitErrorShown(pageName, screenType, sessionId, pageOrder, errorReason);
    }

    public static void tagStatusCheckStarted(String screenType, String sessionId, String pageName) {
        // Passes an empty pageOrder, which buildSessionParams skips, so Source is never sent.
        // pageName fills type and screenType fills Header text.
        trackVerifyingDetailsSheetLaunched(pageName, screenType, sessionId, "");
    }

    public static void tagStatusEmpty(String screenType, String sessionId, String pageOrder) {
        // Forwards to the feedback launch failure event, which is bare when all three inputs are
        // empty.
        trackFeedbackLaunchFailure(screenType, sessionId, pageOrder);
    }

    public static void tagStatusSheetShown(String screenType, String header, String sessionId, String pageOrder) {
        // Only screenType, sessionId and pageOrder reach the feedback launch event.
        trackFeedbackBottomsheetLaunch(screenType, sessionId, pageOrder);
    }

    public static void tagUpsellResultSheetShown(String action, String screenType, String sessionId, String pageOrder) {
        // Forwards to trackFeedbackLaunchSuccess, where action becomes type.
        trackFeedbackLaunchSuccess(action, screenType, sessionId, pageOrder);
    }

    public static void tagUpsellClicked(String pageName, String screenType, String sessionId, String pageOrder) {
        // Forwards to the dashboard upsell click event.
        trackPpDashboardUpsellClicked(pageName, screenType, sessionId, pageOrder);
    }

    public static void tagUpsellSheetShown(String pageName, String screenType, String sessionId, String pageOrder) {
        // Forwards to the intrusion pop-up event.
        trackIntrusionPopUp(pageName, screenType, sessionId, pageOrder);
    }

    public static void tagUpsellShown(String pageName, String screenType, String pageOrder) {
        // Forwards to the upsell shown event, which has no session id.
        trackPpDashboardUpsellShown(pageName, screenType, pageOrder);
    }

    public static void tagTransactionActionClick() {
        // This alias and tagTransactionClicked both send the same web transaction details event.
        trackTransactionDetailsWebLaunch();
    }

    public static void tagTransactionClicked() {
        trackTransactionDetailsWebLaunch();
    }

    public static void tagViewAllTransactionsClick() {
        // This alias and tagViewAllTransactionsClicked both send the transaction history event.
        trackTransactionHistoryClicked();
    }

    public static void tagViewAllTransactionsClicked() {
        trackTransactionHistoryClicked();
    }

    public static void tagWalletDashboardFailed(String errorMessage) {
        // Routes to the wallet dashboard error event with the message as error reason.
        trackWalletDashboardLoadingErrorShown(errorMessage);
    }

    public static void tagWalletDashboardLoaded(String pageShowTimeLimit, String flowId) {
        // Routes to the wallet dashboard page-show event built from the time limit and flow id.
        trackWalletDashboardPageShow(pageShowTimeLimit, flowId);
    }
}
