// Stand-in for the alvotia device-risk SDK (not in the tree nor served): sets the SDK up once for the application.
package com.alvotia.core;

import android.content.Context;

public final class SdkInitializer {

    private static final SdkInitializer INSTANCE = new SdkInitializer();

    private Context context;

    public static SdkInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context ctx) {
        if (context == null) {
            context = ctx.getApplicationContext();
        }
    }
}
