// Stand-in for Branch of the Branch attribution SDK. Sessions, referral data and events go to the
// Branch servers, which the JVM host cannot reach: a session init answers its callback, on the main
// thread, with a no-connectivity BranchError and no referring data, as the SDK does offline. The
// identity and logging switches are kept for the run.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import io.branch.referral.util.LinkProperties;

public class Branch {

    private static final String NO_CONNECTIVITY =
            "Trouble initializing Branch. Branch API Error: poor network connectivity. Please try again later.";

    private static volatile Branch instance;
    private static volatile String fbAppId;

    private final Context context;
    private volatile String identity;

    private Branch(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized Branch getAutoInstance(@NonNull Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new Branch(app);
        }
        return instance;
    }

    @Nullable
    public static Branch getInstance() {
        return instance;
    }

    public static void enableLogging() {
        BranchLogger.setLevel(BranchLogger.BranchLogLevel.DEBUG, true);
    }

    public static void enableLogging(@NonNull BranchLogger.BranchLogLevel level) {
        BranchLogger.setLevel(level, true);
    }

    public static void disableLogging() {
        BranchLogger.setLevel(BranchLogger.BranchLogLevel.DEBUG, false);
    }

    public static void setFBAppID(@Nullable String appId) {
        fbAppId = appId;
    }

    @NonNull
    public static InitSessionBuilder sessionBuilder(@Nullable Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public void setIdentity(@NonNull String userIdentity) {
        identity = userIdentity;
    }

    public void logout() {
        identity = null;
    }

    /** No session was ever opened, so no referral parameters are known. */
    @NonNull
    public JSONObject getFirstReferringParams() {
        return new JSONObject();
    }

    /**
     * Always empty here, while the Branch SDK returns the referring parameters of the latest
     * session.
     */
    @NonNull
    public JSONObject getLatestReferringParams() {
        return new JSONObject();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(@Nullable JSONObject referringParams, @Nullable BranchError error);
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(@Nullable BranchUniversalObject branchUniversalObject,
                            @Nullable LinkProperties linkProperties, @Nullable BranchError error);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private BranchUniversalReferralInitListener universalCallback;
        private Uri uri;

        InitSessionBuilder(@Nullable Activity activity) {
            this.activity = activity;
        }

        @NonNull
        public InitSessionBuilder withCallback(@Nullable BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        @NonNull
        public InitSessionBuilder withCallback(@Nullable BranchUniversalReferralInitListener callback) {
            this.universalCallback = callback;
            return this;
        }

        @NonNull
        public InitSessionBuilder withData(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * The flag is ignored in this stub; the Branch SDK records it for the session it opens.
         */
        @NonNull
        public InitSessionBuilder isReferrable(boolean isReferrable) {
            return this;
        }

        /**
         * The delay is ignored in this stub, so init answers at once; the Branch SDK waits the
         * given milliseconds before it initializes the session.
         */
        @NonNull
        public InitSessionBuilder withDelay(int delayMillis) {
            return this;
        }

        public void init() {
            if (instance == null && activity != null) {
                getAutoInstance(activity);
            }
            BranchLogger.log(BranchLogger.BranchLogLevel.WARN, NO_CONNECTIVITY + (uri != null ? " (" + uri + ")" : ""));
            BranchError error = new BranchError(NO_CONNECTIVITY, BranchError.ERR_BRANCH_NO_CONNECTIVITY);
            BranchReferralInitListener plain = callback;
            BranchUniversalReferralInitListener universal = universalCallback;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (plain != null) {
                    plain.onInitFinished(null, error);
                }
                if (universal != null) {
                    universal.onInitFinished(null, null, error);
                }
            });
        }

        /**
         * Same as init here, so each call answers its listeners with a new no-connectivity error;
         * the Branch SDK re-initializes the session from fresh data.
         */
        public void reInit() {
            init();
        }
    }
}
