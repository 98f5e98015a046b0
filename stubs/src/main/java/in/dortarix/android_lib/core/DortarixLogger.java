// Stand-in for DortarixLogger of the Hyper payments SDK: its log lines go to the platform log
// (the SDK's own log upload has no service here).
package in.dortarix.android_lib.core;

import android.util.Log;

public final class DortarixLogger {

    private DortarixLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void trackAndLogError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        SdkTracker.getInstance().trackError(tag, message);
    }
}
