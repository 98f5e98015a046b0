package com.lorvinor.customer.network;

import android.content.Context;

import com.lorvinor.customer.logging.LogHelper;

import java.util.HashMap;
import java.util.Map;

/** Reports a state that should not happen (a non-fatal error) with its message and screen. */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void report(Context context, String message) {
        Map<String, String> details = new HashMap<>();
        details.put("message", message);
        details.put("screen", context != null ? context.getClass().getSimpleName() : "NA");
        LogHelper.logFailure(context, "non_fatal_error", details);
    }
}
