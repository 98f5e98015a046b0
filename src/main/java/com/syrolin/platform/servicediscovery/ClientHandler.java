/*
 * Runs one ClientConnection on a thread of its own. Each line the service sends is parsed as JSON
 * on that thread, then posted to the main looper, where every registered MessageListener receives
 * it with its request_id. Listeners may be added from any thread, because the main-thread loop
 * iterates a copy-on-write list.
 */
package com.syrolin.platform.servicediscovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrolin.platform.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the connection to one service of the cab on its own thread and hands each message the service sends
 * to the service's message listeners on the main thread, with the request id it answers (0 for none).
 */
public class ClientHandler extends Thread {

    private static final String TAG = "ServicesDiscovery";
    private final String serviceName;
    private final ClientConnection connection;
    /**
     * Copy-on-write, so the main-thread loop iterates a snapshot while other threads add or clear.
     */
    private final List<ServiceListener> listeners = new CopyOnWriteArrayList<ServiceListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClientHandler(Context context, String serviceName, InetAddress host, int port, ServiceListener listener,
                         ClientConnection.ClientConnectionListener connectionListener, ServiceDiscoveryManager manager) {
        // The thread is named after the service, e.g. "client-media".
        super("client-" + serviceName);
        this.serviceName = serviceName;
        this.connection = new ClientConnection(serviceName, host, port, connectionListener);
    }

    public void addListener(ServiceListener listener) {
        // The contains check drops duplicates, so a listener added both at registration and on
        // connect receives each message once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<ServiceListener> getListeners() {
        return listeners;
    }

    public ClientConnection getConnection() {
        return connection;
    }

    @Override
    public void run() {
        connection.run(new ClientConnection.LineListener() {
            @Override
            public void onLine(String line) {
                try {
                    final JSONObject message = new JSONObject(line);
                    // A message without request_id gets 0.
                    final int transactionId = message.optInt("request_id", 0);
                    // Parsing stays on the connection thread; only the delivery is posted to the
                    // main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ServiceListener listener : listeners) {
                                // Only MessageListener implementations receive messages; other
                                // listeners are skipped.
                                if (listener instanceof ServiceListener.MessageListener) {
                                    ((ServiceListener.MessageListener) listener).onMessageReceived(message, transactionId);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A line that is not JSON is logged and dropped; the connection keeps reading.
                    AppLogger.error(TAG, serviceName + " sent no JSON: " + line);
                }
            }
        });
    }

    public void disconnect() {
        // Closing the connection ends run's read loop and so this thread.
        connection.close();
    }

    public void close(String serviceName) {
        // Clears only the listeners; the connection stays open, and the argument is used only in
        // the log line.
        listeners.clear();
        AppLogger.debug(TAG, "Closed " + serviceName);
    }
}
