/*
 * Turns network broadcasts into a FlagEvent on the default EventBus. The receiver posts only when
 * connectivity differs from the last state it knew. Repeated broadcasts in the same state
 * therefore post nothing.
 */
package com.lorvinor.olamoneyrest.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.olamoneyrest.core.events.FlagEvent;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * Watches the network connection and posts a FlagEvent (true: connected) each time it changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Holds the last known state, seeded by the constructor. If the seed is wrong, the first
     * broadcast may post an event, or fail to post one.
     */
    private boolean connected;

    public ConnectivityReceiver(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean nowConnected = Utils.isNetworkAvailable(context);
        if (nowConnected != connected) {
            // The state is updated before posting, so the next broadcast is compared against the
            // new state.
            connected = nowConnected;
            EventBus.getDefault().post(new FlagEvent(nowConnected));
        }
    }
}
