package com.lorvinor.olamoneyrest.core.dataextraction;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Device data the loan journey asks for. A device-sync request (tracking_id, upload_endpoint,
 * tasks and task_info) names the tasks ("sms_inbox", "sim_info", "device_info", "apps_info");
 * this class checks and asks for the permissions those tasks need, and hands the collection and
 * upload to a background worker.
 */
public final class DataUtils {

    public static final String STATUS = "STATUS";
    public static final String GRANTED = "GRANTED";
    public static final String DENIED = "DENIED";

    /** The request code PermissionActivity waits for after requestPhonePermissions. */
    public static final int PHONE_PERMISSION_REQUEST_CODE = 5667;

    static final String TASK_SMS_INBOX = "sms_inbox";
    static final String TASK_SIM_INFO = "sim_info";
    static final String TASK_DEVICE_INFO = "device_info";
    static final String TASK_APPS_INFO = "apps_info";

    private static final String KEY_REQUEST = "request";
    private static final String KEY_PACKAGE = "package_name";

    private DataUtils() {
    }

    private static String[] phonePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS};
        }
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static boolean hasPhoneStatePermissions(Context context) {
        return hasAll(context, phonePermissions());
    }

    public static void requestPhonePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, phonePermissions(), PHONE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Asks for the permissions the request's tasks need and are not held yet. Returns true when
     * nothing had to be asked, so the caller can go on at once; otherwise the answer comes to the
     * fragment's onRequestPermissionsResult with requestCode.
     */
    public static boolean requestFragmentPermissions(Fragment fragment, JsonObject request, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions(request)) {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * STATUS is GRANTED when every permission the tasks need is held, DENIED otherwise; each
     * permission is listed with its own status as well.
     */
    public static JsonObject getPermissionStatus(Activity activity, JsonObject request) {
        JsonObject result = new JsonObject();
        boolean allGranted = true;
        for (String permission : requiredPermissions(request)) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            result.addProperty(permission, granted ? GRANTED : DENIED);
            allGranted &= granted;
        }
        result.addProperty(STATUS, allGranted ? GRANTED : DENIED);
        return result;
    }

    /**
     * The same result built from a permission answer: GRANTED only when every asked permission
     * was granted.
     */
    public static JsonObject buildPermissionResult(Activity activity, JsonObject request, String[] permissions, int[] grantResults) {
        JsonObject result = new JsonObject();
        boolean allGranted = permissions.length > 0 && permissions.length == grantResults.length;
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            result.addProperty(permissions[i], granted ? GRANTED : DENIED);
            allGranted &= granted;
        }
        result.addProperty(STATUS, allGranted ? GRANTED : DENIED);
        return result;
    }

    /**
     * Queues the collection and upload of the request's tasks; it runs once a network is there.
     * A second request with the same tracking id replaces a pending one.
     */
    public static void enqueueUploadTask(Context context, String packageName, JsonObject request) {
        if (request == null) {
            return;
        }
        Data input = new Data.Builder()
                .putString(KEY_REQUEST, request.toString())
                .putString(KEY_PACKAGE, packageName)
                .build();
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(DataUploadWorker.class)
                .setInputData(input)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork("om_data_upload_" + getString(request, "tracking_id"), ExistingWorkPolicy.REPLACE, work);
    }

    /**
     * The device's make, model, OS and screen as JSON, Base64 encoded (no wrap). withSimInfo adds
     * the SIM details when the phone-state permission is held.
     */
    public static String getEncodedDeviceInfo(Context context, Boolean withSimInfo) {
        JsonObject info = deviceInfo(context);
        if (Boolean.TRUE.equals(withSimInfo)) {
            info.add(TASK_SIM_INFO, simInfo(context));
        }
        return Base64.encodeToString(info.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * "latitude,longitude" of the newest last known location, or "" without a location
     * permission or fix.
     */
    @SuppressLint("MissingPermission")
    public static String getLocationString(Context context) {
        if (context == null || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return "";
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
    }

    static Set<String> requiredPermissions(JsonObject request) {
        Set<String> permissions = new LinkedHashSet<>();
        for (String task : tasks(request)) {
            if (TASK_SMS_INBOX.equals(task)) {
                permissions.add(Manifest.permission.READ_SMS);
            } else if (TASK_SIM_INFO.equals(task)) {
                for (String permission : phonePermissions()) {
                    permissions.add(permission);
                }
            }
        }
        return permissions;
    }

    static List<String> tasks(JsonObject request) {
        List<String> tasks = new ArrayList<>();
        if (request != null && request.has("tasks") && request.get("tasks").isJsonArray()) {
            for (JsonElement task : request.getAsJsonArray("tasks")) {
                if (task.isJsonPrimitive()) {
                    tasks.add(task.getAsString());
                }
            }
        }
        return tasks;
    }

    private static boolean hasAll(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static JsonObject getObject(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    static JsonObject deviceInfo(Context context) {
        JsonObject info = new JsonObject();
        info.addProperty("manufacturer", Build.MANUFACTURER);
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        info.addProperty("device", Build.DEVICE);
        info.addProperty("os", "Android");
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("sdk_int", Build.VERSION.SDK_INT);
        info.addProperty("locale", Locale.getDefault().toString());
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.addProperty("screen_width", metrics.widthPixels);
            info.addProperty("screen_height", metrics.heightPixels);
            info.addProperty("screen_density", metrics.densityDpi);
        }
        return info;
    }

    @SuppressLint("MissingPermission")
    static JsonObject simInfo(Context context) {
        JsonObject info = new JsonObject();
        TelephonyManager telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return info;
        }
        info.addProperty("sim_state", telephony.getSimState());
        info.addProperty("sim_operator", telephony.getSimOperator());
        info.addProperty("sim_operator_name", telephony.getSimOperatorName());
        info.addProperty("sim_country_iso", telephony.getSimCountryIso());
        info.addProperty("network_operator_name", telephony.getNetworkOperatorName());
        if (hasPhoneStatePermissions(context)) {
            info.addProperty("phone_type", telephony.getPhoneType());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                info.addProperty("phone_count", telephony.getPhoneCount());
            }
        }
        return info;
    }

    static JsonArray appsInfo(Context context) {
        JsonArray apps = new JsonArray();
        PackageManager manager = context.getPackageManager();
        for (PackageInfo info : manager.getInstalledPackages(0)) {
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            JsonObject app = new JsonObject();
            app.addProperty("package_name", info.packageName);
            app.addProperty("app_name", String.valueOf(manager.getApplicationLabel(info.applicationInfo)));
            app.addProperty("first_install_time", info.firstInstallTime);
            app.addProperty("last_update_time", info.lastUpdateTime);
            apps.add(app);
        }
        return apps;
    }

    /**
     * Inbox messages newer than last_synced of task_info.sms_inbox, kept or dropped by its
     * filters: a sender of the exclude list or a body with an excluded word drops a message; when
     * include lists are given, a message must match one of their senders or words.
     */
    static JsonArray smsInbox(Context context, JsonObject taskInfo) {
        JsonArray messages = new JsonArray();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            return messages;
        }
        JsonObject smsTask = getObject(taskInfo, TASK_SMS_INBOX);
        String lastSynced = getString(smsTask, "last_synced");
        JsonObject filters = getObject(smsTask, "filters");
        JsonObject include = getObject(filters, "sms_include_filters");
        JsonObject exclude = getObject(filters, "sms_exclude_filters");
        JsonObject bodyExclude = getObject(filters, "body_exclude_filters");
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(lastSynced)) {
            selection = "date > ?";
            args = new String[]{lastSynced};
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body", "date"}, selection, args, "date DESC")) {
            if (cursor == null) {
                return messages;
            }
            while (cursor.moveToNext()) {
                String sender = cursor.getString(0);
                String body = cursor.getString(1);
                if (matches(exclude, "sender", sender) || matches(exclude, "body", body)
                        || matches(bodyExclude, "body", body) || matches(bodyExclude, "sender", sender)) {
                    continue;
                }
                if (hasEntries(include) && !matches(include, "sender", sender) && !matches(include, "body", body)) {
                    continue;
                }
                JsonObject message = new JsonObject();
                message.addProperty("sender", sender);
                message.addProperty("body", body);
                message.addProperty("date", cursor.getLong(2));
                messages.add(message);
            }
        }
        return messages;
    }

    private static boolean hasEntries(JsonObject filter) {
        if (filter == null) {
            return false;
        }
        for (String key : new String[]{"sender", "body"}) {
            JsonElement list = filter.get(key);
            if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(JsonObject filter, String key, String value) {
        JsonElement list = filter == null ? null : filter.get(key);
        if (value == null || list == null || !list.isJsonArray()) {
            return false;
        }
        String lower = value.toLowerCase(Locale.ROOT);
        for (JsonElement entry : list.getAsJsonArray()) {
            if (entry.isJsonPrimitive() && !entry.getAsString().isEmpty()
                    && lower.contains(entry.getAsString().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the data of each task and posts it, with the tracking id, config version and
     * context of the request, to its upload_endpoint. A failed upload is retried by WorkManager.
     */
    public static class DataUploadWorker extends Worker {

        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        public DataUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            JsonObject request;
            try {
                request = JsonParser.parseString(getInputData().getString(KEY_REQUEST)).getAsJsonObject();
            } catch (RuntimeException e) {
                EventTagger.trackDataWorkerStatus("invalid_request", "false");
                return Result.failure();
            }
            String endpoint = getString(request, "upload_endpoint");
            if (TextUtils.isEmpty(endpoint)) {
                EventTagger.trackDataWorkerStatus("no_endpoint", "false");
                return Result.failure();
            }
            Context context = getApplicationContext();
            JsonObject taskInfo = getObject(request, "task_info");
            JsonObject data = new JsonObject();
            for (String task : tasks(request)) {
                if (TASK_DEVICE_INFO.equals(task)) {
                    data.add(task, deviceInfo(context));
                } else if (TASK_SIM_INFO.equals(task)) {
                    data.add(task, simInfo(context));
                } else if (TASK_APPS_INFO.equals(task)) {
                    data.add(task, appsInfo(context));
                } else if (TASK_SMS_INBOX.equals(task)) {
                    data.add(task, smsInbox(context, taskInfo));
                }
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("tracking_id", getString(request, "tracking_id"));
            payload.addProperty("config_version", getString(request, "config_version"));
            payload.addProperty("context", getString(request, "context"));
            payload.addProperty(KEY_PACKAGE, getInputData().getString(KEY_PACKAGE));
            payload.addProperty("synced_at", System.currentTimeMillis());
            payload.add("data", data);

            Request.Builder builder = new Request.Builder().url(endpoint)
                    .post(RequestBody.create(payload.toString(), JSON));
            String token = OMSessionInfo.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                builder.header("Authorization", "Bearer " + token);
            }
            try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
                boolean success = response.isSuccessful();
                EventTagger.trackDataWorkerStatus("data_upload", String.valueOf(success));
                return success ? Result.success() : Result.retry();
            } catch (Exception e) {
                EventTagger.trackDataWorkerStatus("data_upload", "false");
                return Result.retry();
            }
        }
    }
}
