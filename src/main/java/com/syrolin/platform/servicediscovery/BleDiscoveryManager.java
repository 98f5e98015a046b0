/*
 * Finds the cab over classic Bluetooth discovery, bonds with it if needed and opens an RFCOMM
 * socket on a background thread, or, as a server, accepts one client. Discovery and bond events
 * are fed in from outside through onDeviceFound and onBondStateChanged, and each is filtered by
 * matching the device name against the stored vehicle number. Once connected, the same thread
 * reads until the stream ends and then disconnects. The socket and its output stream are shared
 * between that reader thread and callers of write and disconnect, guarded by the instance lock.
 */
package com.syrolin.platform.servicediscovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrolin.platform.logging.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The Bluetooth link to the cab over which the phone is provisioned and gets the cab's Wi-Fi credentials. It
 * looks for the cab whose name ends with the vehicle number the rider entered, pairs, connects (an RFCOMM
 * channel) and passes what it reads and writes to the handler the service gives: 1 state change (arg1 3 when
 * connected), 2 read (the bytes, arg1 their count), 3 written, 4 the cab's name. Provisioning steps are
 * broadcast as "com.syrolin.bluetooth.provisioning" for the vehicle number screen.
 */
@SuppressLint("MissingPermission")
public final class BleDiscoveryManager {

    private static final String TAG = "ServicesDiscovery";
    public static final int STATE_CONNECTED = 3;
    /**
     * Created lazily by getInstance; the first caller's context decides the application context
     * kept.
     */
    private static BleDiscoveryManager instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Parsed once and used by both connect and startServer, so the client and server sides meet on
     * the same record; UUID.fromString throws IllegalArgumentException on a malformed string.
     */
    private final UUID uuid = UUID.fromString(DiscoveryConfig.BLUETOOTH_UUID);
    /**
     * Null until a caller passes one; send and onDeviceConnected then drop their messages.
     */
    private Handler handler;
    /**
     * Starts at 0 and changes only through setState.
     */
    private int state;
    /**
     * Set in onConnected and cleared in disconnect under the instance lock; write treats a null
     * output as not connected.
     */
    private BluetoothSocket socket;
    private OutputStream output;

    private BleDiscoveryManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // Null on devices without Bluetooth; the methods that use the adapter check for that
        // first.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** The one link; a non-null handler replaces the one its messages go to. */
    public static synchronized BleDiscoveryManager getInstance(Context context, Handler handler) {
        // getInstance is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new BleDiscoveryManager(context);
        }
        // A null handler keeps the one already set, so a caller that only wants to stop scanning
        // does not cut off message delivery.
        if (handler != null) {
            instance.handler = handler;
        }
        return instance;
    }

    private void send(int what, int arg1, Object obj) {
        if (handler != null) {
            // arg2 is always -1; the message is delivered on the handler's own thread.
            handler.obtainMessage(what, arg1, -1, obj).sendToTarget();
        }
    }

    /** 1 started, 2 paired, 3 connected; each step is shown on the vehicle number screen. */
    public void setState(int state) {
        this.state = state;
        // Broadcasts on every call, even when the state is unchanged.
        notifyStatus(state);
    }

    public int getState() {
        return state;
    }

    public void notifyStatus(int status) {
        Intent intent = new Intent("com.syrolin.bluetooth.provisioning");
        // Limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("current_state_bluetooth", status);
        context.sendBroadcast(intent);
    }

    public void startScan() {
        startDiscovery();
    }

    public void startDiscovery() {
        if (adapter == null) {
            AppLogger.error(TAG, "No Bluetooth on this device");
            return;
        }
        // When Bluetooth is off it only asks to turn it on and returns without scanning, so
        // startDiscovery must be called again once the adapter is enabled.
        if (!adapter.isEnabled()) {
            adapter.enable();
            return;
        }
        // Cancels a running scan first so a fresh one starts.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public void stopScan() {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public void setDiscoverable(boolean discoverable) {
        if (discoverable) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Asks for 300 seconds of visibility.
            intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            // Needed because the context is the application context, not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private boolean isCab(BluetoothDevice device) {
        // The vehicle number is read on every call, so a newly saved one applies at once; e.g. a
        // device named "CAB-KA01AB1234" matches "KA01AB1234", and a null or empty number matches
        // no device.
        String vehicleNo = CredentialManager.getInstance(context).getVehicleNo();
        return device != null && device.getName() != null && !TextUtils.isEmpty(vehicleNo)
                && device.getName().endsWith(vehicleNo);
    }

    public void onDeviceFound(BluetoothDevice device) {
        if (!isCab(device)) {
            return;
        }
        // Scanning stops before bonding or connecting, since an ongoing discovery slows Bluetooth
        // connections.
        stopScan();
        // An already bonded cab is connected at once; otherwise createBond starts pairing, and the
        // connection follows from onBondStateChanged once the bond reaches BOND_BONDED.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            connect(device);
        } else {
            device.createBond();
        }
    }

    public void onPairingRequest(BluetoothDevice device) {
        AppLogger.debug(TAG, "Pairing with " + (device == null ? null : device.getName()));
    }

    public void onBondStateChanged(int bondState, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // isCab is checked again so that bonds with other devices do not trigger a connection.
        if (bondState == BluetoothDevice.BOND_BONDED && isCab(device)) {
            connect(device);
        }
    }

    public void onDeviceConnected(BluetoothDevice device) {
        if (device != null) {
            // Message 4 carries the name in its data Bundle under "device_name", not in obj.
            Message message = handler == null ? null : handler.obtainMessage(4);
            if (message != null) {
                Bundle data = new Bundle();
                data.putString("device_name", device.getName());
                message.setData(data);
                message.sendToTarget();
            }
        }
    }

    private void connect(final BluetoothDevice device) {
        // Connecting blocks, so it runs on its own thread instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(uuid);
                    try {
                        s.connect();
                    } catch (IOException e) {
                        try {
                            // On failure the socket is closed, then the exception is rethrown so
                            // the outer catch logs it.
                            s.close();
                        } catch (IOException ignored) {
                        }
                        throw e;
                    }
                    // onConnected runs its read loop on this same thread until the link ends.
                    onConnected(s);
                } catch (IOException e) {
                    AppLogger.error(TAG, "Can't connect to the cab: " + e.getMessage());
                }
            }
        }, "platcom-connect").start();
    }

    /** For a phone that serves its credentials: waits for one client on the provisioning channel. */
    public void startServer() {
        if (adapter == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord(
                            DiscoveryConfig.BLUETOOTH_SERVICE_NAME, uuid);
                    BluetoothSocket s;
                    try {
                        // accept blocks until a client connects; the server socket is closed in
                        // finally, so only one client is served and the channel is released even
                        // if accept fails.
                        s = server.accept();
                    } finally {
                        server.close();
                    }
                    onConnected(s);
                } catch (IOException e) {
                    AppLogger.error(TAG, "Server stopped: " + e.getMessage());
                }
            }
        }, "platcom-server").start();
    }

    private void onConnected(BluetoothSocket s) throws IOException {
        // Socket and output are set together under the lock that write and disconnect also hold.
        synchronized (this) {
            socket = s;
            output = s.getOutputStream();
        }
        // Order: the state broadcast first, then message 4 with the name, then message 1 with
        // state 3.
        setState(STATE_CONNECTED);
        onDeviceConnected(s.getRemoteDevice());
        send(1, STATE_CONNECTED, null);
        InputStream input = s.getInputStream();
        // The buffer is reused, so each read is copied into an array of its own length; e.g. a
        // 10-byte read sends a 10-byte array with arg1 10.
        byte[] buffer = new byte[1024];
        try {
            int count;
            // The loop ends when read returns -1 at the end of the stream; an IOException passes
            // to the caller's catch after finally runs.
            while ((count = input.read(buffer)) > 0) {
                byte[] read = new byte[count];
                System.arraycopy(buffer, 0, read, 0, count);
                send(2, count, read);
            }
        } finally {
            // Disconnects whichever way the loop ends.
            disconnect();
        }
    }

    /**
     * Holds the same lock as disconnect, so output cannot be cleared halfway through a write.
     */
    public synchronized void write(String message) {
        if (output == null) {
            AppLogger.debug(TAG, "Not connected; not sent: " + message);
            return;
        }
        try {
            // Encoded as UTF-8, so the count sent with message 3 is in bytes: "é" gives 2.
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            output.write(bytes);
            send(3, bytes.length, bytes);
        } catch (IOException e) {
            AppLogger.error(TAG, "Write failed: " + e.getMessage());
        }
    }

    public synchronized void disconnect() {
        // Closing the socket makes a read blocked in onConnected throw, which ends that loop and
        // calls disconnect again; by then socket is null.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                AppLogger.debug(TAG, "Close failed: " + e.getMessage());
            }
        }
        // Cleared even when close failed.
        socket = null;
        output = null;
    }
}
