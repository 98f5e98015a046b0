package com.syrolin.playsdk.messaging;

import android.content.Context;

import com.syrolin.playsdk.uidesign.HomeScreen.UiHandler;

import java.lang.ref.WeakReference;

/**
 * Hands the background receiver the screen handler its messages go to: the last one made, while it lives.
 */
public final class HandlerProvider {

    private static HandlerProvider instance;
    private WeakReference<UiHandler> handler = new WeakReference<UiHandler>(null);

    private HandlerProvider() {
    }

    public static synchronized HandlerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new HandlerProvider();
        }
        return instance;
    }

    public synchronized void register(UiHandler uiHandler) {
        handler = new WeakReference<UiHandler>(uiHandler);
    }

    /** Null when no screen takes the messages. */
    public synchronized UiHandler getHandler() {
        return handler.get();
    }
}
