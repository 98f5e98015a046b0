// Stand-in for InstrumentUtil of the Amazon Pay common library: the SDK's metric events, which it sends to
// its own service. That service is not here, so each event goes to the platform log only.
package com.amazon.android.apay.commonlibrary.commonlib.utils;

import android.util.Log;

public final class InstrumentUtil {

    private InstrumentUtil() {
    }

    /** Records one metric event of an operation, tied to the flow by its stitching id. */
    public static void addMetricEvent(String name, String operation, String stitchingId) {
        Log.i("ApayMetrics", operation + " " + name + " [" + stitchingId + "]");
    }
}
