// Stand-in for MiPushHandlerFactory of the MoEngage Mi push module. Setting up Xiaomi push needs the
// Xiaomi push service, which is not on the JVM host; like MiPushHelper, it registers nothing and only
// keeps the application it was set up with.
package com.moengage.mi;

import android.app.Application;

public final class MiPushHandlerFactory {

    private static final MiPushHandlerFactory INSTANCE = new MiPushHandlerFactory();

    private Application application;

    public static MiPushHandlerFactory getInstance() {
        return INSTANCE;
    }

    public void initialize(Application application) {
        this.application = application;
    }
}
