/*
 * Builds log records for network calls and free-text messages, stripping sensitive key-value pairs
 * from request and response text first. A NetworkLogBuilder collects call details, sanitizing
 * params as they are set. Its build hands it to a private constructor that copies them into fresh
 * request and response objects inside a WatsonModel. The static logMessage helpers drive the
 * private LogEventBuilder the same way, but message records point at two shared static request and
 * response objects. Both paths run the no-argument constructor and then fillDeviceInfo, which
 * stamps carrier, hashed email and time onto the model.
 */
package com.lorvinor.customer.watson;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.watson.model.LogModel;
import com.lorvinor.customer.watson.model.NetworkModel;
import com.lorvinor.customer.watson.model.WatsonModel;
import com.lorvinor.customer.watson.model.WatsonRequestInfo;
import com.lorvinor.customer.watson.model.WatsonResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yoda.utils.ObjectsUtils;

/**
 * Class used to build watson log messages.
 * Currently the supported messages are network(http) logs and general logs.
 * The class provides builders for setting the various params
 * and a simple sanitisation method to filter out sensitive parameters.
 * Usage-
 *
 * To log a network message-
 *
 * NetworkLogBuilder.create(context)
 *  .setRequestParams(payload)
 *  .setResponseParams(response)
 *  .setCode(code)
 *  .setErrorCode(error)
 *  .setUrl(url)
 *  .build()
 *  .send();
 *
 * To log a general message-
 *
 * WatsonLogger.logMessageWithExtras(context, msg, extras);
 */
public class WatsonLogger {
    /**
     * One instance each for the whole class: every message record built through newNetworkModel
     * refers to these same objects, so a change to one is seen by all such records.
     */
    private static final WatsonResponseInfo sharedResponseInfo = new WatsonResponseInfo();
    private static final WatsonRequestInfo sharedRequestInfo = new WatsonRequestInfo();
    /**
     * Filled once by the static block below, with one compiled pattern per sensitiveKeys entry in
     * the same order.
     */
    private static ArrayList<Pattern> sensitivePatterns;

    static {
        int sz = WatsonConstants.sensitiveKeys.length;
        sensitivePatterns =  new ArrayList<>(sz);

        // Keys are inserted without anchors or word boundaries, so a key also matches as the tail
        // of a longer name. Example for password on {"password":"abc123","x":1}: the match is
        // "password":"abc123", stopping at the comma because the comma is outside the value class,
        // which leaves {,"x":1}.
        for (String key: WatsonConstants.sensitiveKeys) {
            // matches strings of the form `key:""`, `key="`, ...
            // in addition also matches `key":"<val>"` as produced by json serialization
            sensitivePatterns.add(Pattern.compile(String.format(",?\"?%s\"?[:=][a-zA-Z0-9!@#$&()\\\\-`.+\"= ]*\"?", key)));
        }
    }

    // Utility method to remove sensitive params with regex from a string
    static String sanitize(String params) {
        // params must be non-null, because Pattern.matcher throws NullPointerException on null
        // input.
        return WatsonLogger.redactSensitive(params);
    }

    /**
     * Created by the no-argument constructor, which both builder constructors call first so that
     * fillDeviceInfo has a model to write into.
     */
    private WatsonModel model;

    private WatsonLogger() {
        model = new WatsonModel();
    }

    /**
     * Used only for message records; it wires in the shared static objects, so no per-record
     * request or response data is set.
     */
    private NetworkModel newNetworkModel(String path) {
        NetworkModel network = new NetworkModel();
        network.url = path;
        network.request = sharedRequestInfo;
        network.response = sharedResponseInfo;
        return network;
    }

    private void fillDeviceInfo(Context context) {
        // When getSystemService gives no TelephonyManager, carrier is left unset.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            model.carrier = StringUtils.normalizeString(telephonyManager.getNetworkOperatorName());
        }
        // The application context must be an OlaApp, or the cast throws ClassCastException. The
        // email is set only when a current ride has a non-empty hashed email.
        DataManager dm = ((OlaApp) context.getApplicationContext()).getDataManager2();
        if (dm != null && dm.getCurrentRide() != null) {
            String hashedEmail = dm.getCurrentRide().getHashedEmail();
            if (ObjectsUtils.isNotEmpty(hashedEmail)) {
                model.email = hashedEmail;
            }
        }
        // Marks when the record was built, in milliseconds since the epoch, not when the logged
        // call happened.
        model.timestamp = System.currentTimeMillis();
    }

    // Sending is currently a no-op
    public void send() {
    }

    private WatsonLogger(NetworkLogBuilder builder) {
        this();

        fillDeviceInfo(builder.context);

        // Network, request and response are fresh objects for each record, unlike the shared ones
        // used for messages.
        NetworkModel network = new NetworkModel();
        network.nwType = StringUtils.getNetworkType(builder.context);
        network.url = NetworkLogBuilder.getUrl(builder);
        // elapsed and code are primitives, so either reads 0 if its setter was never called.
        network.elapsed = NetworkLogBuilder.getElapsed(builder);

        WatsonRequestInfo request = new WatsonRequestInfo();
        request.params = NetworkLogBuilder.getRequestParams(builder);
        request.category_id = NetworkLogBuilder.getCategoryId(builder);
        request.auth_refresh_token = NetworkLogBuilder.getAuthRefreshToken(builder);
        // No NetworkLogBuilder setter assigns loginId or crn, so both copy the field default,
        // null.
        request.login_id = NetworkLogBuilder.getLoginId(builder);
        network.request = request;

        WatsonResponseInfo response =  new WatsonResponseInfo();
        response.code = NetworkLogBuilder.getCode(builder);
        response.params = NetworkLogBuilder.getResponseParams(builder);
        response.booking_id = NetworkLogBuilder.getBookingId(builder);
        response.crn = NetworkLogBuilder.getCrn(builder);
        response.access_token = NetworkLogBuilder.getAccessToken(builder);
        response.error_code = NetworkLogBuilder.getErrorCode(builder);
        network.response = response;

        this.model.network = network;
    }

    //Builder class for Network Logs
    public static final class NetworkLogBuilder {
        private String requestParams;
        private String responseParams;
        private int code;
        private String errorCode;
        private String url;
        private String categoryId;
        private String bookingId;
        private String accessToken;
        private String authRefreshToken;
        private String loginId;
        private String crn;
        /**
         * The outer constructor reads this field for device info and network type, so it must be
         * non-null by the time build is called.
         */
        public Context context;
        private long elapsed;

        public NetworkLogBuilder(Context context) {
            this.context = context;
        }

        public static NetworkLogBuilder create(Context context) {
            return new NetworkLogBuilder(context);
        }

        public NetworkLogBuilder setRequestParams(String requestParams) {
            //sanitize and pre minified
            String sanitizedJSON = sanitize(requestParams);
            // The pattern matches the two characters backslash and n as they appear in serialized
            // JSON, not real line breaks: a\nb written with a literal backslash becomes ab.
            this.requestParams = sanitizedJSON.replaceAll("\\\\n", "");
            return this;
        }

        public NetworkLogBuilder setResponseParams(String responseParams) {
            //sanitize and pre minified
            String sanitizedJSON = sanitize(responseParams);
            // Same sanitizing and stripping as for request params, so the response text must also
            // be non-null.
            this.responseParams = sanitizedJSON.replaceAll("\\\\n", "");
            return this;
        }

        public NetworkLogBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public NetworkLogBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public NetworkLogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public NetworkLogBuilder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public NetworkLogBuilder setAccessToken(String pmAccessToken) {
            this.accessToken = pmAccessToken;
            return this;
        }

        public NetworkLogBuilder setBookingId(String bookingId) {
            this.bookingId = bookingId;
            return this;
        }

        public NetworkLogBuilder setAuthRefreshToken(String authRefreshToken) {
            this.authRefreshToken = authRefreshToken;
            return this;
        }

        public NetworkLogBuilder setElapsed(long elapsed) {
            this.elapsed = elapsed;
            return this;
        }

        public WatsonLogger build() {
            // Each call makes a new record and re-reads device info and time, so one builder can
            // yield several records.
            return new WatsonLogger(this);
        }

        /**
         * These static accessors are how the outer constructor reads the builder's private fields.
         */
        static String getRequestParams(NetworkLogBuilder builder) {
            return builder.requestParams;
        }

        static String getResponseParams(NetworkLogBuilder builder) {
            return builder.responseParams;
        }

        static int getCode(NetworkLogBuilder builder) {
            return builder.code;
        }

        static String getErrorCode(NetworkLogBuilder builder) {
            return builder.errorCode;
        }

        static String getUrl(NetworkLogBuilder builder) {
            return builder.url;
        }

        static String getAccessToken(NetworkLogBuilder builder){
            return builder.accessToken;
        }

        static String getBookingId(NetworkLogBuilder builder){
            return builder.bookingId;
        }

        static String getAuthRefreshToken(NetworkLogBuilder builder) {
            return builder.authRefreshToken;
        }

        static long getElapsed(NetworkLogBuilder builder) {
            return builder.elapsed;
        }

        static String getCategoryId(NetworkLogBuilder builder) { return builder.categoryId; }

        static String getLoginId(NetworkLogBuilder builder) { return builder.loginId; }

        static String getCrn(NetworkLogBuilder builder) { return builder.crn; }
    }

    private WatsonLogger(LogEventBuilder builder) {
        this();

        fillDeviceInfo(builder.context);

        LogModel log = new LogModel();
        log.msg = LogEventBuilder.getMessage(builder);
        log.extras = LogEventBuilder.getExtras(builder);

        this.model.logs = log;

        // Every message record uses the fixed path /w/log.
        this.model.network = newNetworkModel("/w/log");
    }

    /**
     * Private, so only the static logMessage helpers of this class create message records.
     */
    private static class LogEventBuilder {
        private String message;
        private String extras;
        Context context;

        public LogEventBuilder(Context context) {
            this.context = context;
        }

        public static LogEventBuilder create(Context context) {
            return new LogEventBuilder(context);
        }

        public LogEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public LogEventBuilder setExtras(String extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds from its argument rather than from this; the one caller passes the builder
         * itself, so both are the same object.
         */
        public WatsonLogger build(LogEventBuilder builder) {
            return new WatsonLogger(builder);
        }

        static String getMessage(LogEventBuilder builder) {
            return builder.message;
        }

        static String getExtras(LogEventBuilder builder) {
            return builder.extras;
        }
    }

    // A simple utility method to log a string message
    public static void logMessage(Context context, String message) {
        // Passing null extras leaves the record's extras unset.
        WatsonLogger.logMessageWithExtras(context, message, null);
    }

    // A simple utility method to construct a log event builder along with extras from a map
    public static void logMessageWithExtras(Context context, String message, HashMap<String, String> extras) {
        LogEventBuilder builder = LogEventBuilder.create(context).setMessage(message);
        if (extras != null) {
            // Extras are flattened with HashMap.toString, so a map from screen to home becomes
            // {screen=home}. Neither message nor extras goes through sanitize.
            builder.setExtras(extras.toString());
        }
        builder.build(builder).send();
    }

    // replace all sensitive params defined in Watson constants
    private static String redactSensitive(String payload) {
        // Each pattern runs on the output of the previous one. find only gates replaceAll, so
        // input with no match comes back unchanged.
        for(Pattern p: sensitivePatterns) {
            Matcher m = p.matcher(payload);
            if (m.find()) {
                payload = m.replaceAll("");
            }
        }
        return payload;
    }

}
