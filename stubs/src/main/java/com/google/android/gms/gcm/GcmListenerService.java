// Stand-in for GcmListenerService of Google Play services gcm. No GCM connection exists on the JVM
// host; a message delivered to the service as a "com.google.android.c2dm.intent.RECEIVE" intent
// (sender under "from") still reaches onMessageReceived on a worker thread, as in the library.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = extras.getString("from");
            extras.remove("from");
            String messageType = extras.getString("message_type");
            executor.execute(() -> {
                if ("deleted_messages".equals(messageType)) {
                    onDeletedMessages();
                } else {
                    onMessageReceived(from, extras);
                }
                stopSelf(startId);
            });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
