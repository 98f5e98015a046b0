/*
 * Contract that each SDK plugin implements. ConnectWrapperManager calls initialize and
 * initWithNetwork when the plugin registers, onInit at startup, and sendEvent for each event; the
 * last two default to doing nothing.
 */
package com.lorvinor.connect.wrapper;

import android.content.Context;

import com.lorvinor.networkinterface.NetworkService;

import java.util.Map;

public abstract class BaseSDK {

    public abstract void initialize(Context context, Map<String, String> attribute);

    public abstract void initWithNetwork(Context context, NetworkService networkService);

    public void onInit () {

    }

    public void sendEvent(String eventName, Map<String, String> params, boolean forced, String url) {

    }
}
