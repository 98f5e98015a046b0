// Stand-in for PushReceiver of the Localytics SDK. Localytics push campaigns come from its servers,
// which the JVM host cannot reach, so a delivered intent carries nothing to show and is dropped.
package com.localytics.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
