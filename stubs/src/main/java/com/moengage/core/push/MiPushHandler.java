// Stand-in for MiPushHandler of the MoEngage core: the contract of the Mi push module, which the core
// loads by name (com.moengage.mi.MiPushHandlerImpl) and sets up with the application.
package com.moengage.core.push;

import android.app.Application;

public interface MiPushHandler {

    void initialize(Application application);
}
