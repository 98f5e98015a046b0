// Stand-in for MoEInAppHelper of the MoEngage in-app module. In-app campaigns come from the MoEngage
// servers, which the JVM host cannot reach, so there is never one to show.
package com.moengage.inapp;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public class MoEInAppHelper {

    private static final MoEInAppHelper INSTANCE = new MoEInAppHelper();

    private MoEInAppHelper() {
    }

    @NonNull
    public static MoEInAppHelper getInstance() {
        return INSTANCE;
    }

    public void showInApp(@NonNull Activity activity) {
    }

    public void showInApp(@NonNull Context context) {
    }
}
