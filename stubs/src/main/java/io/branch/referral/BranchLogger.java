// Stand-in for BranchLogger of the Branch attribution SDK: the log level Branch logs at.
package io.branch.referral;

import android.util.Log;

import androidx.annotation.NonNull;

public final class BranchLogger {

    private static volatile BranchLogLevel level = BranchLogLevel.DEBUG;
    private static volatile boolean enabled;

    private BranchLogger() {
    }

    public enum BranchLogLevel {
        ERROR(Log.ERROR), WARN(Log.WARN), INFO(Log.INFO), DEBUG(Log.DEBUG), VERBOSE(Log.VERBOSE);

        private final int priority;

        BranchLogLevel(int priority) {
            this.priority = priority;
        }

        int priority() {
            return priority;
        }
    }

    static void setLevel(@NonNull BranchLogLevel newLevel, boolean on) {
        level = newLevel;
        enabled = on;
    }

    static void log(@NonNull BranchLogLevel messageLevel, @NonNull String message) {
        if (enabled && messageLevel.priority() >= level.priority()) {
            Log.println(messageLevel.priority(), "BranchSDK", message);
        }
    }
}
