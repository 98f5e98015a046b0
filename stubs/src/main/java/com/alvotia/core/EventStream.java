// Stand-in for the alvotia device-risk SDK (not in the tree nor served): the stream its parts report events on. The SDK's
// upload of events has no service here, so events are only logged.
package com.alvotia.core;

import android.util.Log;

public final class EventStream {

    private static final String TAG = LogTag.of(EventStream.class);

    public void emit(Object event) {
        Log.d(TAG, event.getClass().getSimpleName());
    }
}
