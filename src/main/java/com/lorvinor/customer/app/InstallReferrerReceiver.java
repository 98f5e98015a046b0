/*
 * Handles the install-referrer broadcast by decoding and parsing its query-style string into
 * key/value pairs. When utm_source is "ola_ref_token" and both utm_content and trackid are
 * present, it saves them to default SharedPreferences. It then asks the app's data manager for
 * referrer info. The result callback records validity, referrer details and an acknowledgement
 * flag in the same preferences, and stores the response in ConfigFetcher's store.
 */
package com.lorvinor.customer.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.customer.model.ReferrerInfoResponse;
import com.lorvinor.customer.model.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive; the callback reads it later, so a callback cannot run before a
     * broadcast has been received.
     */
    private Context appContext;

    /** Keeps the latest callback reachable after this receiver instance is discarded. */
    private static ResultCallback pendingReferrerCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        Map<String, String> referrerValues = new HashMap<String, String>();
        // This assumes the intent has extras; an empty or missing referrer ends handling with
        // nothing saved.
        String referrerString = (String) (intent.getExtras()).get("referrer");
        if (TextUtils.isEmpty(referrerString)) return;
        try {
            // Decoding happens before splitting, so an encoded "&" or "=" in a value acts as a
            // separator.
            referrerString = URLDecoder.decode(referrerString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            OLog.debug("Referrer Decode Exception ");
            return;
        }
        // Example: "utm_source=ola_ref_token&utm_content=abc&trackid=7" gives three entries. A
        // part with no "=" or an empty value is skipped, "a=b=c" keeps only "b", and a repeated
        // key keeps its last value.
        for (String param : referrerString.split("&")) {
            String pair[] = param.split("=");
            if (pair.length > 1) {
                referrerValues.put(pair[0], pair[1]);
            }
        }
        String utm_source = referrerValues.get("utm_source");
        String utm_content = referrerValues.get("utm_content");
        String trackid = referrerValues.get("trackid");
        OLog.debug("Referrer Info :" + referrerString);
        if (!TextUtils.isEmpty(utm_source)
                && utm_source.equals("ola_ref_token")
                && !TextUtils.isEmpty(utm_content)
                && !TextUtils.isEmpty(trackid)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("ola_ref_token", utm_content);
            editor.putString("track_id", trackid);
            editor.apply();
            // A new assignment replaces any earlier pending callback.
            pendingReferrerCallback = referrerCallback;
            ((OlaApp)context.getApplicationContext()).
                    getDataManager().fetchReferrerInfo(new WeakReference<>(referrerCallback)
                    , utm_content, trackid, Request.Priority.IMMEDIATE);
        }
    }

    /**
     * Both paths set the acknowledgement flag to true, so it shows that a response came back,
     * while the valid flag shows whether the data can be used.
     */
    private ResultCallback referrerCallback = new ResultCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            OLog.debug("Fetching ReferrerInfo failed");
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(appContext)
                    .edit();
            editor.putBoolean("ola_refferer_info_valid", false);
            editor.putBoolean("ola_invite_referrer_ack_received", true);
            editor.apply();
        }

        @Override
        public void onSuccess(Object response) {
            OLog.info("Fetching ReferrerInfo Successful");
            ReferrerInfoResponse referrerInfo = (ReferrerInfoResponse) response;
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(appContext)
                    .edit();
            // The status must equal "SUCCESS", ignoring case, before the name, code and text are
            // saved.
            if (referrerInfo.getStatus().equalsIgnoreCase("SUCCESS")) {
                editor.putString("ola_refferer_name", referrerInfo.getReferrerName());
                editor.putString("ola_refferer_code", referrerInfo.getReferralCode());
                editor.putString("ola_refferal_text", referrerInfo.getReferralText());
                editor.putBoolean("ola_refferer_info_valid", true);
                OLog.info("update ReferrerInfo to preference successful");
            } else {
                OLog.info("update ReferrerInfo to preference failed");
                editor.putBoolean("ola_refferer_info_valid", false);
            }
            editor.putBoolean("ola_invite_referrer_ack_received", true);
            editor.apply();
            // The response is stored whatever its status, including an unsuccessful one.
            ConfigFetcher.getInstance(appContext).getStore().put("referrer_data", referrerInfo);
        }
    };

}
