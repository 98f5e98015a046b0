package com.lorvinor.customer.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.m4b.maps.model.BitmapDescriptor;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CancelReasonContent;
import com.lorvinor.customer.model.CancelReasons;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ReasonList;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import yoda.location.LocationRequestConfig;
import yoda.nogps.NoGpsSession;
import yoda.ui.referral.InstalledApp;

/**
 * Small helpers shared across the app: null-safe values for analytics ("NA" for a missing value,
 * or an empty string where the name says so), formatting, network and location state, keyboard
 * and clipboard, and deep-link checks.
 */
public final class StringUtils {

    public static final String NA = "NA";

    private StringUtils() {
    }

    // ---- null-safe values ----

    private static String orNA(Object value) {
        if (value == null) {
            return NA;
        }
        String text = String.valueOf(value);
        return TextUtils.isEmpty(text) ? NA : text;
    }

    private static String orBlank(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String nullSafe(Object value) {
        return orNA(value);
    }

    public static String safeString(Object value) {
        return orNA(value);
    }

    public static String safeValue(Object value) {
        return orNA(value);
    }

    public static String toSafeString(Object value) {
        return orNA(value);
    }

    public static String valueOrNA(Object value) {
        return orNA(value);
    }

    public static String valueOrNa(Object value) {
        return orNA(value);
    }

    public static String nullToNA(Object value) {
        return orNA(value);
    }

    /** True for a string with at least one character. */
    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /** True for a list with at least one item. */
    public static boolean isNotEmpty(java.util.Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean hasItems(java.util.Collection<?> items) {
        return isNotEmpty(items);
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    /** True for a map with at least one entry. */
    public static boolean hasEntries(java.util.Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /** A masked card number in groups of four, the groups joined by the separator. */
    public static String formatCardNumber(String number, String separator) {
        if (number == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < number.length(); i += 4) {
            if (i > 0) {
                out.append(separator);
            }
            out.append(number, i, Math.min(number.length(), i + 4));
        }
        return out.toString();
    }

    public static boolean isValidString(String value) {
        return isNotEmpty(value);
    }

    public static String sanitize(Object value) {
        return orNA(value);
    }

    public static String toAnalyticsValue(Object value) {
        return orNA(value);
    }

    public static String getAnalyticsValue(Object value) {
        return orNA(value);
    }

    public static String toStringValue(Object value) {
        return orNA(value);
    }

    public static String getCabCategory(String categoryId) {
        return orNA(categoryId);
    }

    public static String formatRideStatus(String status) {
        return orNA(status);
    }

    public static String nullToEmpty(Object value) {
        return orBlank(value);
    }

    public static String orEmpty(Object value) {
        return orBlank(value);
    }

    public static String emptyIfNull(Object value) {
        return orBlank(value);
    }

    public static String valueOrEmpty(Object value) {
        return orBlank(value);
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String fromInt(int value) {
        return String.valueOf(value);
    }

    public static String booleanToString(boolean value) {
        return String.valueOf(value);
    }

    public static String booleanString(boolean value) {
        return String.valueOf(value);
    }

    public static String toBooleanString(boolean value) {
        return String.valueOf(value);
    }

    /** Lower-cased, trimmed value; an empty string for null. */
    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ENGLISH);
    }

    public static String normalizeString(String value) {
        return value == null ? "" : value.trim();
    }

    public static String normalizeBookingId(String bookingId) {
        return bookingId == null ? "" : bookingId.trim();
    }

    public static String toServiceTypeParam(String serviceType) {
        return orBlank(serviceType);
    }

    public static String getServiceTypeValue(String serviceType) {
        return orBlank(serviceType);
    }

    /** The currency code as given, or the signed-up currency when none is given. */
    public static String resolveCurrency(String currency) {
        if (!TextUtils.isEmpty(currency)) {
            return currency;
        }
        return CustomerSession.getInstance(OlaApp.appContext).getSignupCurrencyCode();
    }

    /** The amount text without currency signs or separators, or "NA" when it holds no digits. */
    public static String parseAmount(String amount) {
        if (amount == null) {
            return NA;
        }
        String digits = amount.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? NA : digits;
    }

    public static String formatVersion(String version) {
        return version == null ? NA : version.trim();
    }

    /** The header value without line breaks, which a header may not hold. */
    public static String sanitizeHeaderValue(String value) {
        return value == null ? "" : value.replaceAll("[\\r\\n]", " ").trim();
    }

    public static boolean isInList(String value, Collection<String> list) {
        return value != null && list != null && list.contains(value);
    }

    // ---- validation ----

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidName(String name) {
        return name != null && !name.trim().isEmpty();
    }

    /** An Indian mobile number: 10 digits, starting with 6 to 9. */
    public static boolean isValidPhoneNumber(String number) {
        return number != null && number.matches("[6-9][0-9]{9}");
    }

    /** A vehicle registration number such as KA 01 AB 1234 (state, district, series, number). */
    public static boolean isValidVehicleNumber(String number) {
        return number != null && number.toUpperCase().matches("[A-Z]{2}\\s?[0-9]{1,2}\\s?[A-Z]{0,3}\\s?[0-9]{1,4}");
    }

    /** A password needs at least 6 characters, and no space. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && !password.contains(" ");
    }

    public static boolean isUrl(String url) {
        return url != null && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    // ---- maps and params ----

    public static String mapToString(Map<String, ?> map) {
        return map == null ? "" : new Gson().toJson(map);
    }

    public static String serializeMap(Map<String, ?> map) {
        return mapToString(map);
    }

    public static String toJsonString(Map<String, ?> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    /** The drop way points kept in the session, sent with a booking only when way points are enabled. */
    public static ArrayList<com.lorvinor.customer.model.LocationData> getWayPoints(Context context, boolean wayPointEnabled) {
        return wayPointEnabled ? CustomerSession.getInstance(context).getWayPointsData() : null;
    }

    /** A value as an event attribute carries it: "NA" when there is none. */
    public static String toEventValue(String value) {
        return TextUtils.isEmpty(value) ? NA : value;
    }

    /** The value as a JSON string literal, quotes included. */
    public static String toJsonValue(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    /** key=value pairs joined with '&', both URL-encoded. */
    public static String encodeParams(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        return builder.toString();
    }

    public static HashMap<String, String> buildAttributes(String type, String source) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("source", source);
        return attributes;
    }

    public static HashMap<String, String> eventAttributes(String type, String source) {
        return buildAttributes(type, source);
    }

    public static HashMap<String, String> buildSourceParams(String type, String source) {
        return buildAttributes(type, source);
    }

    /** All query parameters of the link; empty for a null or opaque link. */
    public static HashMap<String, String> getQueryParams(Uri uri) {
        HashMap<String, String> params = new HashMap<>();
        if (uri == null || uri.isOpaque()) {
            return params;
        }
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static HashMap<String, String> getDeepLinkParams(Uri uri) {
        return getQueryParams(uri);
    }

    public static HashMap<String, String> getDeeplinkParams(Uri uri) {
        return getQueryParams(uri);
    }

    /**
     * Turns each reason code of the response into its text through the reason map; a code with no
     * text keeps the code.
     */
    public static HashMap<String, ArrayList<String>> buildReasonMap(HashMap<String, ArrayList<String>> response,
                                                                 HashMap<String, String> reasonMap) {
        if (response == null) {
            return null;
        }
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        for (Map.Entry<String, ArrayList<String>> entry : response.entrySet()) {
            ArrayList<String> texts = new ArrayList<>();
            if (entry.getValue() != null) {
                for (String code : entry.getValue()) {
                    String text = reasonMap != null ? reasonMap.get(code) : null;
                    texts.add(text != null ? text : code);
                }
            }
            result.put(entry.getKey(), texts);
        }
        return result;
    }

    // ---- cancel reasons ----

    private static List<String> reasonCodes(CancelReasons reasons, String categoryId, String allotmentType) {
        List<String> codes = new ArrayList<>();
        if (reasons == null || reasons.cancelReasons == null) {
            return codes;
        }
        List<String> forCategory = reasons.cancelReasons.get(categoryId);
        if (forCategory == null) {
            return codes;
        }
        List<String> forState;
        if ("SOFT_ALLOTMENT".equalsIgnoreCase(allotmentType)) {
            forState = reasons.softAllotment;
        } else if ("PRE_ALLOTMENT".equalsIgnoreCase(allotmentType)) {
            forState = reasons.preAllotment;
        } else {
            forState = reasons.postAllotment;
        }
        for (String code : forCategory) {
            if (forState == null || forState.contains(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /** The category's reasons that apply in the allotment state, as UI reasons. */
    public static List<ReasonList> getCancelReasons(CancelReasons reasons, String categoryId, String allotmentType) {
        List<ReasonList> list = new ArrayList<>();
        for (String code : reasonCodes(reasons, categoryId, allotmentType)) {
            ReasonList item = new ReasonList();
            item.reason = reasons.reasonMap != null && reasons.reasonMap.get(code) != null
                    ? reasons.reasonMap.get(code) : code;
            list.add(item);
        }
        return list;
    }

    /** The texts of the category's reasons that apply in the allotment mode. */
    public static List<String> filterCancelReasons(CancelReasons reasons, String categoryId,
                                                   com.lorvinor.customer.model.trackride.CancelReasonMode mode) {
        List<String> texts = new ArrayList<>();
        for (String code : reasonCodes(reasons, categoryId, mode != null ? mode.name() : null)) {
            texts.add(reasons.reasonMap != null && reasons.reasonMap.get(code) != null ? reasons.reasonMap.get(code) : code);
        }
        return texts;
    }

    /** The content of each applicable reason, keyed by the reason text. */
    public static HashMap<String, CancelReasonContent> getCancelReasonMap(CancelReasons reasons, String categoryId,
                                                                        String allotmentType) {
        HashMap<String, CancelReasonContent> map = new HashMap<>();
        if (reasons == null || reasons.reasonMapContent == null) {
            return map;
        }
        for (String code : reasonCodes(reasons, categoryId, allotmentType)) {
            CancelReasonContent content = reasons.reasonMapContent.get(code);
            if (content != null) {
                String text = reasons.reasonMap != null && reasons.reasonMap.get(code) != null
                        ? reasons.reasonMap.get(code) : code;
                map.put(text, content);
            }
        }
        return map;
    }

    // ---- time ----

    public static long toSeconds(long millis) {
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }

    public static long millisToHours(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    public static long getTripDuration(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    public static long getDuration(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    public static long getTimeDifference(long millis) {
        return TimeUnit.MILLISECONDS.toHours(millis);
    }

    /** e.g. "05 Jan". */
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(new Date(timeMillis));
    }

    /** A trip's leave-on or return-by time, as formatDateTime (e.g. "05 Jan, 09:30 AM"). */
    public static String formatTime(long timeMillis) {
        return formatDateTime(timeMillis);
    }

    /** e.g. "05 Jan, 09:30 AM". */
    public static String formatDateTime(long timeMillis) {
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(new Date(timeMillis));
    }

    // ---- dimensions and views ----

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float convertDpToPixel(float dp) {
        return dpToPx(dp);
    }

    /** The same conversion with the density of the given context's display (the system's without one). */
    public static float dpToPx(float dp, Context context) {
        if (context == null) {
            return dpToPx(dp);
        }
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void setViewMargin(View view, int topMargin) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    public static boolean isTablet(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static BitmapDescriptor drawableToIcon(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** Spaces a phone number for display, as the wallet does (olamoneyrest Utils.formatPhoneNumber). */
    public static String formatPhoneNumber(String phone) {
        return com.lorvinor.olamoneyrest.utils.Utils.formatPhoneNumber(phone);
    }

    /** Sets the view's layout height in pixels. */
    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    // ---- keyboard, clipboard, share ----

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            hideKeyboard(activity);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            showKeyboard(focus);
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Copies the text under the label and shows the toast message. */
    public static void copyToClipboard(Context context, String text, String label, String toastMessage) {
        if (context == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
            if (!TextUtils.isEmpty(toastMessage)) {
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Shares the text to the given app, or through the system chooser when none is given. */
    public static void shareViaApp(Context context, String text, InstalledApp app) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (app != null) {
            intent.setPackage(app.getPackageName());
        } else {
            intent = Intent.createChooser(intent, null);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // the app is gone since it was listed
        }
    }

    /** The SMS messages that an SMS-received broadcast carries. */
    public static SmsMessage[] getSmsMessages(Intent intent) {
        SmsMessage[] messages = intent != null ? Telephony.Sms.Intents.getMessagesFromIntent(intent) : null;
        return messages != null ? messages : new SmsMessage[0];
    }

    /** The HTTP status code of a failed request ("400"...), or "" when it has none. */
    public static String getStatusCode(Throwable error) {
        if (error instanceof com.android.volley.VolleyError
                && ((com.android.volley.VolleyError) error).networkResponse != null) {
            return String.valueOf(((com.android.volley.VolleyError) error).networkResponse.statusCode);
        }
        return "";
    }

    /** The network details a fare or booking request carries: the network type and speed, and whether stops are on. */
    public static HashMap<String, String> getNetworkParams(Context context, boolean wayPointEnabled) {
        HashMap<String, String> params = new HashMap<>();
        params.put("network_type", getNetworkType(context));
        params.put("network_speed", String.valueOf(getNetworkSpeed()));
        params.put("waypoint_enabled", String.valueOf(wayPointEnabled));
        return params;
    }

    /** The kind of ride a category books: "rental" (local), "outstation", or "p2p" for the city categories. */
    public static String getRideType(String categoryId) {
        if ("local".equalsIgnoreCase(categoryId) || "rental".equalsIgnoreCase(categoryId)) {
            return "rental";
        }
        if ("outstation".equalsIgnoreCase(categoryId)) {
            return "outstation";
        }
        return "p2p";
    }

    /** Whether the phone has no mobile network (no operator registered), so no SMS can go out. */
    public static boolean isNoTower(Context context) {
        android.telephony.TelephonyManager telephony = context != null
                ? (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
        return telephony == null || TextUtils.isEmpty(telephony.getNetworkOperator());
    }

    /** The message bodies of an SMS-received broadcast, one per message (none without messages). */
    public static String[] getSmsBodies(Intent intent, Context context) {
        SmsMessage[] messages = getSmsMessages(intent);
        String[] bodies = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            bodies[i] = messages[i] != null ? messages[i].getMessageBody() : null;
        }
        return bodies;
    }

    /** The simple name of the activity behind the context, or "NA". */
    public static String getSourceScreen(Context context) {
        Activity activity = findActivity(context);
        return activity != null ? activity.getClass().getSimpleName() : NA;
    }

    public static String appFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isPushEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // ---- network ----

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The selected category is another than the current one (another category's view model). */
    public static boolean isCategoryChanged(Object current, Object selected) {
        return current != selected;
    }

    /** The server's flag to show the booking screen's category tabs (the config's "show_tab"). */
    public static boolean shouldShowTab() {
        com.lorvinor.customer.model.ConfigurationResponse config =
                CustomerSession.getInstance(OlaApp.appContext).getConfigurationResponse();
        return config != null && config.showTab;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether a network is connected; without one, says so in a toast. */
    public static boolean checkConnection(Context context) {
        boolean connected = isNetworkAvailable(context);
        if (!connected && context != null) {
            Toast.makeText(context, com.lorvinor.customer.R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /** Dismisses every dialog of the list that is showing; null entries are skipped. */
    public static void dismissDialogs(List<? extends android.app.Dialog> dialogs) {
        if (dialogs == null) {
            return;
        }
        for (android.app.Dialog dialog : dialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static void dismissAll(List<? extends android.app.Dialog> dialogs) {
        dismissDialogs(dialogs);
    }

    public static boolean isInternetAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    /** "WIFI", "MOBILE" (or another type name), or "NA" without a network. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NA;
        }
        return info.getTypeName();
    }

    public static String getConnectionType(Context context) {
        return getNetworkType(context);
    }

    /** The downstream bandwidth of the active network in kbps, or -1 when unknown. */
    public static int getNetworkSpeed() {
        Context context = OlaApp.appContext;
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm != null ? cm.getNetworkCapabilities(cm.getActiveNetwork()) : null;
        return capabilities != null ? capabilities.getLinkDownstreamBandwidthKbps() : -1;
    }

    /** The string array resource as a list that can be changed. */
    public static ArrayList<String> getStringArray(Context context, int arrayRes) {
        return new ArrayList<>(java.util.Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    /** Below this downstream bandwidth (kbps) the network counts as slow. */
    public static final int SLOW_NETWORK_KBPS = 150;

    /** Connected, but with a known bandwidth below SLOW_NETWORK_KBPS. */
    public static boolean isSlowNetwork(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        int speed = getNetworkSpeed();
        return speed >= 0 && speed < SLOW_NETWORK_KBPS;
    }

    /**
     * The "book any cab" fare: the lowest fare shown for the categories (from the session's
     * category prices), with the category it came from; without any, the reason.
     */
    public static com.lorvinor.customer.model.fare.BookAnyFareInfo getBookAnyFareInfo(List<String> categories, Context context) {
        com.lorvinor.customer.model.fare.BookAnyFareInfo info = new com.lorvinor.customer.model.fare.BookAnyFareInfo();
        HashMap<String, com.lorvinor.customer.model.FareInfo> prices =
                com.lorvinor.customer.model.CustomerSession.getInstance(context).getCategoryPriceMap();
        Double lowest = null;
        if (categories != null && prices != null) {
            for (String category : categories) {
                com.lorvinor.customer.model.FareInfo fare = prices.get(category);
                if (fare == null || fare.mFareValue == null) {
                    continue;
                }
                try {
                    double value = Double.parseDouble(fare.mFareValue.replaceAll("[^0-9.]", ""));
                    if (lowest == null || value < lowest) {
                        lowest = value;
                        info.price = fare.mFareValue;
                        info.priceSource = category;
                    }
                } catch (NumberFormatException e) {
                    // A fare that is no number is not compared.
                }
            }
        }
        if (info.price == null) {
            info.failureReason = categories == null || categories.isEmpty() ? "no_categories" : "no_fare";
        }
        return info;
    }

    public static boolean isSslError(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof SSLException) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    /** The error's message, or its class name when it has none; empty for no error. */
    public static String getErrorCode(Throwable error) {
        if (error == null) {
            return "";
        }
        return !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : error.getClass().getSimpleName();
    }

    /** The same as getErrorCode, under the name the payment and confirmation screens use. */
    public static String getErrorMessage(Throwable error) {
        return getErrorCode(error);
    }

    /** Requests tagged with the given url are no longer tracked once it is cleared. */
    public static void cancelByTag(String tag) {
        // Nothing is queued under a url tag outside the data manager, which cancels its own calls.
    }

    // ---- location ----

    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** True when location is on; the name is the one its callers use. */
    public static boolean isNullOrEmpty(Context context) {
        return isLocationEnabled(context);
    }

    public static boolean isGpsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** "on" or "off". */
    public static String getLocationStatus(Context context) {
        return isLocationEnabled(context) ? "on" : "off";
    }

    /** The system location mode (Settings.Secure.LOCATION_MODE_*), off when unreadable. */
    public static int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public static int getLocationRetryCount(Context context) {
        return new LocationRequestConfig().getRequestCount();
    }

    public static boolean isCacheAllowed(Context context) {
        return NoGpsSession.INSTANCE.isFallbackAllowed();
    }

    public static boolean canProceedWithoutLocation() {
        return NoGpsSession.INSTANCE.isFallbackAllowed();
    }

    public static boolean isLocationCheckEnabled() {
        return true;
    }

    public static boolean isPrimerDismissEnabled() {
        return true;
    }

    // ---- deep links ----

    /** A link of the app's own scheme: not http(s), with the host "app". */
    public static boolean isOlaDeeplink(Uri uri) {
        return uri != null && !URLUtil.isNetworkUrl(uri.toString()) && "app".equalsIgnoreCase(uri.getHost());
    }

    public static boolean isAppDeepLink(Uri uri) {
        return isOlaDeeplink(uri);
    }

    public static boolean isDeepLink(String link) {
        return !TextUtils.isEmpty(link) && isOlaDeeplink(Uri.parse(link));
    }

    public static boolean isDeepLinkUrl(String url) {
        return isDeepLink(url);
    }

    public static boolean isDeepLinkWeb(String url) {
        return isDeepLink(url);
    }

    // ---- session ----

    /** Starts the session: a fresh session id for this process. */
    public static void initSessionKeys(Context context) {
        CustomerSession.createSessionId();
    }

    /**
     * Opens the invite sheet (InviteChannelFragment) of the referral offers in the container, with
     * the creative image given, as the offers screen does; nothing when it is on screen already.
     */
    public static void showReferralFragment(androidx.fragment.app.FragmentManager fragmentManager, int containerId,
                                            com.lorvinor.customer.model.OffersResponse offersResponse, int creativeResId) {
        if (fragmentManager == null || offersResponse == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("share_ref_creative", creativeResId);
        bundle.putString("whatsapp_content", offersResponse.getWhatsappContent());
        bundle.putString("referral_code", offersResponse.getReferralCode());
        bundle.putString("email_content", offersResponse.getEmailContent());
        bundle.putString("email_subject", offersResponse.getEmailSubject());
        bundle.putString("twitter_content", offersResponse.getTwitterContent());
        bundle.putString("sms_content", offersResponse.getSmsContent());
        bundle.putString("share_text", offersResponse.getShareText());
        bundle.putString("share_footer", offersResponse.getShareFooter());
        bundle.putString("fb_content", offersResponse.getFbContent());
        bundle.putString("fbm_content", offersResponse.getFbmContent());
        bundle.putString("invite_channel_title", offersResponse.inviteChannelTitle);
        com.lorvinor.customer.ui.InviteChannelFragment fragment = com.lorvinor.customer.ui.InviteChannelFragment
                .newInstance(bundle, new yoda.rearch.models.ScreenInsets(0, 0, 0, 0));
        String tag = fragment.getClass().getSimpleName();
        if (fragmentManager.findFragmentByTag(tag) == null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(com.lorvinor.customer.R.anim.slideup, com.lorvinor.customer.R.anim.slidedown, com.lorvinor.customer.R.anim.slideup, com.lorvinor.customer.R.anim.slidedown)
                    .add(containerId, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        }
    }

    public static void showOffers(androidx.fragment.app.FragmentManager fragmentManager, int containerId,
                                  com.lorvinor.customer.model.OffersResponse offersResponse, int creativeResId) {
        showReferralFragment(fragmentManager, containerId, offersResponse, creativeResId);
    }

    /** Keeps the referral offers (as JSON) in the default preferences, under "referral_offers". */
    public static void saveReferralOffers(Context context, com.lorvinor.customer.model.OffersResponse offersResponse) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("referral_offers", offersResponse != null ? new Gson().toJson(offersResponse) : null)
                .apply();
    }

    /**
     * The text with its characters from start to end (exclusive) as a tappable link in the colour
     * given; a tap goes to the listener with the text's view. The view needs a LinkMovementMethod.
     */
    public static Spannable createLinkSpannable(final int color, String text, int start, int end,
                                                final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The Select state analytics events carry as "User State": "Expired User" once the membership
     * has expired, "Free Trial User" for a TRIAL membership, "Paid User" for another subscribed one,
     * and "Potential Paying User" otherwise (no membership data, or not subscribed). The trial and
     * prospect names are the ones the booking screen's Select logo event uses.
     */
    public static String getUserState(com.lorvinor.customer.model.SelectData selectData) {
        if (selectData == null) {
            return "Potential Paying User";
        }
        if (selectData.isExpired) {
            return "Expired User";
        }
        if ("TRIAL".equalsIgnoreCase(selectData.mMembershipType)) {
            return "Free Trial User";
        }
        return selectData.isSubscribed ? "Paid User" : "Potential Paying User";
    }

    /**
     * The user's Select state for analytics: "none" without a membership, else "expired",
     * "expiring", "trial" or "subscribed".
     */
    public static String convertSelectData(com.lorvinor.customer.model.SelectData selectData) {
        if (selectData == null) return "none";
        if (selectData.isExpired) return "expired";
        if (selectData.isExpireSoon) return "expiring";
        if ("TRIAL".equalsIgnoreCase(selectData.mMembershipType)) return "trial";
        return selectData.isSubscribed ? "subscribed" : "none";
    }

    /**
     * A file's uri, for the media scanner and for viewing a saved image. The app declares no file
     * provider, so this is the file's own uri.
     */
    public static Uri getUriForFile(Context context, java.io.File file) {
        return Uri.fromFile(file);
    }

    public static Uri getFileUri(Context context, java.io.File file) {
        return getUriForFile(context, file);
    }
    /**
     * A map marker bitmap: the background drawable with the ETA over its unit, centred in the
     * marker's head (the upper part, above the pin's point).
     */
    public static Bitmap createEtaMarker(Context context, String eta, String unit, int backgroundRes) {
        Drawable background = androidx.core.content.ContextCompat.getDrawable(context, backgroundRes);
        float density = context.getResources().getDisplayMetrics().density;
        int width = background != null && background.getIntrinsicWidth() > 0 ? background.getIntrinsicWidth() : (int) (40 * density);
        int height = background != null && background.getIntrinsicHeight() > 0 ? background.getIntrinsicHeight() : (int) (50 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(14 * density);
        float centerY = height * 0.4f;
        canvas.drawText(eta != null ? eta : "", width / 2f, centerY, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(9 * density);
        canvas.drawText(unit != null ? unit : "", width / 2f, centerY + 10 * density, paint);
        return bitmap;
    }

    /**
     * The pickup ETA marker of the shuttle map: the ETA in minutes on the blank map marker.
     */
    public static Bitmap createEtaMarkerIcon(Context context, String eta) {
        return createEtaMarker(context, eta, "min", com.lorvinor.customer.R.drawable.map_marker_blank);
    }

    /** A company ride's reason as shown: the reason, expense code and comment given, in that order. */
    public static String buildCorpReasonText(String reason, String expenseCode, String comment) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{reason, expenseCode, comment}) {
            if (isNotEmpty(part)) {
                text.append(text.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        return text.toString();
    }

    /** Text of several lines as shown: each line trimmed and empty lines dropped. */
    public static String formatDisplayText(String text) {
        StringBuilder shown = new StringBuilder();
        for (String line : (text != null ? text : "").split("\n")) {
            if (!line.trim().isEmpty()) {
                shown.append(shown.length() > 0 ? "\n" : "").append(line.trim());
            }
        }
        return shown.toString();
    }
    /** A Select package for analytics: its id, or NA when there is none. */
    public static String getPackageDetails(String packageId) {
        return TextUtils.isEmpty(packageId) ? NA : packageId;
    }

    /**
     * A map-marker label: the text in black on a white box, 12sp with 4dp padding.
     */
    public static android.graphics.Bitmap createLabelBitmap(Context context, String label) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        android.graphics.Paint textPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        textPaint.setColor(android.graphics.Color.BLACK);
        int padding = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        String text = label == null ? "" : label;
        android.graphics.Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int width = (int) Math.ceil(textPaint.measureText(text)) + 2 * padding;
        int height = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2 * padding;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        canvas.drawColor(android.graphics.Color.WHITE);
        canvas.drawText(text, padding, padding - fontMetrics.ascent, textPaint);
        return bitmap;
    }

    /**
     * Whether screens play their Lottie animations (the SOS countdown ripple). Lottie is bundled,
     * so it is always on, as SosCountdownActivity plays its ripple unconditionally.
     */
    public static boolean isLottieEnabled() {
        return true;
    }

    /**
     * Keeps the referral offers' referrer amount where the invite screen reads it for its share
     * event ("referrer earns" in the default preferences).
     */
    public static void showOffers(Activity activity, com.lorvinor.customer.model.OffersResponse offers) {
        if (activity == null || offers == null) {
            return;
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("referrer earns", offers.referrerEarns).apply();
    }


    /** One part of an address to join with the next ones: "part, ", or the part alone when last; empty when blank. */
    public static String formatAddressPart(String part, boolean isLast) {
        return isNotEmpty(part) ? (isLast ? part : part + ", ") : "";
    }

    /** The location's name and address as the app shows them, or the fallback when it has none. */
    public static String getDisplayAddress(com.lorvinor.customer.model.LocationData location, String fallback) {
        String address = location != null ? location.getDisplayAddress() : null;
        return isNotEmpty(address) ? address : fallback;
    }
}
