package com.lorvinor.olamoneyrest.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

/**
 * Called back by the launcher once the wallet shortcut has been pinned.
 */
public class ShortcutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OMSessionInfo.getInstance().setOmShortcutPinnedOrDismissed(true);
    }
}
