// Stand-in for the alvotia device-risk SDK (not in the tree nor served): where its parts report a failure of a feature; it is
// logged (the SDK's error upload has no service here).
package com.alvotia.core;

import android.util.Log;

public final class ErrorHandler {

    public void handle(String tag, Throwable throwable, Features feature) {
        Log.e(tag, "failure in " + feature, throwable);
    }
}
