// Stand-in for CLServices of the NPCI UPI common library. Its secure service (keys, PIN capture,
// challenge signing) is native NPCI code that the JVM host does not have: initService reports the
// service as disconnected, on the main thread, so callers take their failure path and no UPI PIN
// is ever captured.
package org.npci.upi.security.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CLServices {

    private CLServices() {
    }

    public static void initService(Context context, ServiceConnectionStatusNotifier notifier) {
        if (context == null || notifier == null) {
            throw new IllegalArgumentException("context and notifier are required");
        }
        new Handler(Looper.getMainLooper()).post(notifier::serviceDisconnected);
    }

    public String getChallenge(String type, String deviceId) {
        return null;
    }

    public boolean registerApp(String appName, String mobile, String deviceId, String appId, String hmac) {
        return false;
    }

    public void getCredential(String keyCode, String xmlPayload, String controls, String configuration, String salt,
                              String payInfo, String trust, String languagePref, CLRemoteResultReceiver receiver) {
    }

    public void execute(String json) {
    }

    public void unbindService() {
    }
}
