/*
 * Opens a TCP socket to one service, reports connecting and disconnecting to its listener, and
 * passes each non-blank line it reads to a line listener on the calling thread. run blocks for the
 * whole life of the connection, so its caller gives it a thread of its own; close, from any
 * thread, ends it. send appends a newline to each message.
 */
package com.syrolin.platform.servicediscovery;

import com.syrolin.platform.logging.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to one service of the cab. Messages go both ways as JSON text, one a line.
 */
public class ClientConnection {

    public interface ClientConnectionListener {
        void onDisconnected(String serviceName);

        void onConnected(String serviceName);
    }

    interface LineListener {
        void onLine(String line);
    }

    private static final String TAG = "ServicesDiscovery";
    private final String serviceName;
    private final InetAddress host;
    private final int port;
    private final ClientConnectionListener listener;
    private Socket socket;
    private OutputStream output;
    /**
     * Volatile because the read loop checks it on run's thread while close sets it from others.
     */
    private volatile boolean closed;

    ClientConnection(String serviceName, InetAddress host, int port, ClientConnectionListener listener) {
        this.serviceName = serviceName;
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /** Connects and reads lines until the connection ends; then tells the listener it is disconnected. */
    void run(LineListener lineListener) {
        try {
            Socket s = new Socket();
            // Waits up to 10 seconds to connect; a failure goes to the catch and then finally, so
            // onDisconnected fires even when the connection never opened.
            s.connect(new InetSocketAddress(host, port), 10000);
            // Shares the instance lock with send and close, so they see socket and output
            // together.
            synchronized (this) {
                socket = s;
                output = s.getOutputStream();
            }
            if (listener != null) {
                listener.onConnected(serviceName);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // A close while readLine is blocked ends it by closing the socket, which makes
            // readLine throw.
            while (!closed && (line = reader.readLine()) != null) {
                // Blank or whitespace-only lines are skipped.
                if (!line.trim().isEmpty()) {
                    lineListener.onLine(line);
                }
            }
        } catch (IOException e) {
            AppLogger.debug(TAG, serviceName + " connection ended: " + e.getMessage());
        } finally {
            // The listener is told it is disconnected exactly once per run, however the loop ends.
            close();
            if (listener != null) {
                listener.onDisconnected(serviceName);
            }
        }
    }

    public synchronized void send(byte[] message) {
        // Output is null before connecting and after close; the message is then logged and
        // dropped.
        if (output == null || message == null) {
            AppLogger.error(TAG, serviceName + " not connected; message dropped");
            return;
        }
        try {
            output.write(message);
            // The trailing newline ends the message on the wire, one message per line.
            output.write('\n');
            output.flush();
        } catch (IOException e) {
            AppLogger.error(TAG, serviceName + " send failed: " + e.getMessage());
        }
    }

    public synchronized void close() {
        // closed is never reset, so once closed, an instance stops its read loop at the next
        // check.
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLogger.debug(TAG, "close: " + e.getMessage());
            }
        }
        socket = null;
        output = null;
    }
}
