// Stand-in for SdkTracker of the Hyper payments SDK: errors and exceptions it is told of are logged;
// the SDK's tracking service is not reachable from here, so nothing is sent.
package in.dortarix.android_lib.core;

import android.util.Log;

public final class SdkTracker {

    private static final SdkTracker INSTANCE = new SdkTracker();

    public static SdkTracker getInstance() {
        return INSTANCE;
    }

    public void trackException(String tag, Throwable throwable) {
        Log.e(tag, "exception", throwable);
    }

    public void trackError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
