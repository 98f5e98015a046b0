/*
 * Broadcast receiver that tracks network connectivity and reports only changes. The constructor
 * publishes the initial state to the LiveData. Each broadcast re-checks connectivity through
 * StringUtils.isNetworkConnected. When the result differs from the last state, it posts a
 * ConnectivityChangedEvent on the default EventBus and a new Event to the LiveData.
 */
package com.lorvinor.customer.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.utils.StringUtils;

import de.greenrobot.event.EventBus;

import yoda.rearch.core.arch.Event;

public class ConnectivityReceiver extends BroadcastReceiver {

    private boolean state;

    @NonNull
    private MutableLiveData<Event<Boolean>> connectivity;

    public ConnectivityReceiver(boolean initialState, MutableLiveData<Event<Boolean>> connectivityMutableLiveData) {
        state = initialState;
        connectivity = connectivityMutableLiveData;
        // postValue delivers the value to observers later, on the main thread.
        connectivityMutableLiveData.postValue(new Event<>(initialState));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = StringUtils.isNetworkConnected(context);
        // Repeated broadcasts with an unchanged state are dropped here.
        if (state != isConnected) {
            state = isConnected;
            EventBus.getDefault().post(new ConnectivityChangedEvent(state));
            connectivity.postValue(new Event<>(state));
        }
    }
}
