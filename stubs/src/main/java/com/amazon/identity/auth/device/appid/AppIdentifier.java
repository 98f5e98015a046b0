// Stand-in for AppIdentifier of Login with Amazon: finds an app's Login with Amazon registration.
package com.amazon.identity.auth.device.appid;

import android.content.Context;

import com.amazon.identity.auth.device.authorization.InternalAuthManager;
import com.amazon.identity.auth.device.dataobject.AppInfo;

public class AppIdentifier {

    /** The registration of the package, from its shipped API key; null when it has none. */
    public static AppInfo getAppInfo(String packageName, Context context) {
        String clientId = InternalAuthManager.getInstance(context).getClientId();
        return clientId == null ? null : new AppInfo(packageName, clientId);
    }
}
