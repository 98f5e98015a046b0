/*
 * Receives push messages from the Google Cloud Messaging listener service and forwards only those
 * whose "sId" extra equals "ola" to a PushHandler, which is created on the first accepted message
 * and then reused.
 */
package com.lorvinor.customer.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvinor.connect.push.PushHandler;
import com.lorvinor.customer.utils.StringUtils;

public class OlaGcmListenerService extends GcmListenerService {

    private static final String TAG = OlaGcmListenerService.class.getSimpleName();

    private PushHandler pushHandler;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String type = data.getString("sId");
        if (!StringUtils.isValidString(type) || !type.equals("ola")) {
            return;
        }

        if (pushHandler == null) {
            pushHandler = new PushHandler();
        }
        pushHandler.handlePush(data, this);
    }
}
