// Stand-in for the alvotia device-risk SDK (not in the tree nor served): hands an action started
// at its service to the SDK part it names. No part of the SDK that takes actions is here, so an
// action is logged and dropped.
package com.alvotia.core;

import android.os.Bundle;
import android.util.Log;

public final class ActionDispatcher {

    private static final String TAG = LogTag.of(ActionDispatcher.class);
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String action, Bundle extras) {
        Log.d(TAG, "no handler for " + action);
    }
}
