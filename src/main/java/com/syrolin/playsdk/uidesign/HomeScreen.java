package com.syrolin.playsdk.uidesign;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrolin.playsdk.messaging.HandlerProvider;

/**
 * The media SDK's home screen side of the cab's messages.
 */
public final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * Takes the messages the background receiver turns the cab's services' commands into (catalogue, playlist
     * and services replies, trip started and stopped, play, pause, seek and volume changes) on the main thread,
     * and hands each to the callback the screen gives. The newest one made is the one the receiver sends to.
     */
    public static class UiHandler extends Handler {

        public UiHandler(Context context, Handler.Callback callback) {
            super(Looper.getMainLooper(), callback);
            HandlerProvider.getInstance(context).register(this);
        }
    }
}
