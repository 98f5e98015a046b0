package com.lorvinor.payments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinor.mqttola.utils.NetworkUtils;

import java.util.Observer;

/**
 * Registered for connectivity broadcasts: the observer is added to the observable, which is told
 * each time the device goes online or offline, starting from the state the screen saw when it
 * opened.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final NetworkObservable observable;
    private boolean isConnected;

    public NetworkChangeReceiver(boolean isConnected, Observer observer, NetworkObservable observable) {
        this.isConnected = isConnected;
        this.observable = observable;
        observable.addObserver(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtils.isConnected(context);
        if (connected != isConnected) {
            isConnected = connected;
            observable.notifyConnectivity(connected);
        }
    }
}
