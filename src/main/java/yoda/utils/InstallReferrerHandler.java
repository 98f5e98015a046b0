/*
 * Takes the raw install-referrer query string, hands it on as a deep link, then decodes it and
 * parses it into key/value pairs. When utm_source is ola_ref_token and both utm_content and
 * trackid are present, it saves the token and track id to the default shared preferences and asks
 * the DataManager for referrer details. The callback writes the outcome to the same preferences,
 * recording whether the info is valid and that a reply arrived; on success it also puts the
 * response in the ConfigFetcher store. The callback reads the context stored by handleReferrer, so
 * it does nothing until handleReferrer has run with a non-empty referrer.
 */
package yoda.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.lorvinor.customer.app.ConfigFetcher;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ReferrerInfoResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.utils.DeepLinkHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the install referrer.
 */
public class InstallReferrerHandler {

    /**
     * Set by handleReferrer and read by the callback; while it is null, the callback writes
     * nothing.
     */
    private Context context;

    public InstallReferrerHandler() {
    }

    /**
     * fetchReferrerInfo receives this callback only inside a WeakReference, so this field holds
     * the strong reference that keeps the callback alive as long as the handler.
     */
    private ResultCallback referrerInfoCallback = new ResultCallback() {


        @Override
        public void onSuccess(Object data) {
            if(getContext() != null) {
                ReferrerInfoResponse response = (ReferrerInfoResponse) data;
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();

                // A status other than SUCCESS (case ignored) only marks the info invalid and
                // leaves any earlier name, code and text entries in place.
                if (response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    editor.putString("ola_refferer_name", response.getReferrerName());
                    editor.putString("ola_refferer_code", response.getReferralCode());
                    editor.putString("ola_refferal_text", response.getReferralText());
                    editor.putBoolean("ola_refferer_info_valid", true);

                } else {
                    editor.putBoolean("ola_refferer_info_valid", false);
                }
                // Set on both the success and failure paths, so this flag records that a reply
                // came back, not that the reply was valid.
                editor.putBoolean("ola_invite_referrer_ack_received", true);
                editor.apply();
                ConfigFetcher.getInstance(getContext()).getStore().put("referrer_data", response);

            }
        }

        @Override
        public void onFailure(Throwable e) {
            if(getContext() != null) {
                OLog.l("Fetching ReferrerInfo failed");
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("ola_refferer_info_valid", false);
                editor.putBoolean("ola_invite_referrer_ack_received", true);
                editor.apply();
            }
        }
    };

    public void handleReferrer(Context context, String rawReferrer) {
        // Null or empty input returns before context is stored, so an earlier context, if any,
        // stays in use.
        if (TextUtils.isEmpty(rawReferrer))
            return;
        this.context = context;
        // The raw, still-encoded referrer becomes the query of an app deep link before any
        // decoding.
        String deepLinkUrl = "olacabs://app/launch?" + rawReferrer;
        DeepLinkHandler.handleDeepLinkWithLaunch(context, Uri.parse(deepLinkUrl), false);

        String referrerFull = "";
        try {
            // The whole string is decoded before it is split, so an encoded & or = inside a value
            // also acts as a separator. Example: a=b%26c decodes to a=b&c, which yields only the
            // pair a=b, because "c" has no '='.
            referrerFull = URLDecoder.decode(rawReferrer, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            OLog.l("Referrer Decode Exception ");
            return;
        }

        Map<String, String> referrerMap = new HashMap<String, String>();
        String[] referrerArr = referrerFull.split("&", -1);

        for (final String keyValuePair : referrerArr) {
            // The -1 limit keeps empty parts, so "k=" gives an empty value. A part with no '=' is
            // dropped. In "k=a=b" only "a" is kept, and a repeated key keeps its last value.
            final String[] parts = keyValuePair.split("=", -1);
            if (parts.length > 1)
                referrerMap.put(parts[0], parts[1]);
        }

        String source = referrerMap.get("utm_source");
        String token = referrerMap.get("utm_content");
        String trackId = referrerMap.get("trackid");
        OLog.l("Referrer Info :" + referrerFull);
        // The source is compared case-sensitively. Any other source is only logged; the deep link
        // above has already been handled.
        if (!TextUtils.isEmpty(source) && source.equals("ola_ref_token") && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(trackId)) {

            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ola_ref_token", token);
            editor.putString("track_id", trackId);
            editor.apply();
            DataManager dataManager = ((OlaApp) context.getApplicationContext()).getDataManager2();
            // The reply comes back through referrerInfoCallback, which writes the result to
            // preferences.
            dataManager.fetchReferrerInfo(new WeakReference<>(referrerInfoCallback), token, trackId, Request.Priority.IMMEDIATE);

        }
    }

    private Context getContext() {
        return context;
    }
}
