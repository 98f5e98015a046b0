/*
 * Runs as a started Android service that gets the device onto a Wi-Fi network by exchanging small
 * JSON messages over Bluetooth, each keyed by "bluetooth_command_id". onStartCommand picks a path
 * from the start intent and the current Wi-Fi state: it starts Bluetooth discovery to fetch
 * credentials or a MAC address, schedules a delayed Wi-Fi check, or, when Wi-Fi is already up,
 * starts DiscoveryManager's beacon, listener and discovery. bluetoothHandler is handed to
 * BleDiscoveryManager and receives connection, read, write and device-name messages. On connect it
 * sends requests; on read it stores replies through CredentialManager and disconnects. The public
 * fetchState string carries the current fetch step from onStartCommand to the handler.
 */
package com.syrolin.platform.servicediscovery;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrolin.platform.logging.AppLogger;

public class PlatComService extends Service {
    private String deviceName;
    private Context context;
    Handler wifiCheckHandler;

    private String defaultMacAddress = "00:00:5E:00:53:00";
    private BleDiscoveryManager bluetoothService = null;

    /**
     * Fetch step shared by onStartCommand and the handler; values set here are "FETCH_NONE",
     * "FETCH_CREDS", "FETCH_MAC" and "CXC_REGISTRATION", and only "FETCH_CREDS" is tested, on
     * Bluetooth connect.
     */
    public String fetchState = "FETCH_NONE";
    public String vehicleNo = "";
    public String decodedVehicleNo = "";

    /**
     * Posted with a delay from onStartCommand once credentials exist; if Wi-Fi is still not
     * connected when it runs, it sends a broadcast with a fixed action through the application
     * context.
     */
    private Runnable wifiCheckRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug("ServicesDiscovery","Checking if connected to Wifi...");
            if(!XInputUtil.isConnectedToWifi(context))
            {
                Intent intent = new Intent();
                intent.setAction("OLA_ON_DEMAND_END");
                getApplicationContext().sendBroadcast(intent);
            }
        }
    };

    /**
     * Receives BleDiscoveryManager events on the thread of the Looper this Handler was created on:
     * what 1 is a state change with the state in arg1, 2 is a read with the byte count in arg1, 3
     * is a write, and 4 carries the peer's device name.
     */
    private Handler bluetoothHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            AppLogger.debug("ServicesDiscovery","PlatcomService: MSG Received " + msg.what);
            // While XInputUtil reports a client connection, every Bluetooth event is dropped
            // before any state changes.
            if(XInputUtil.isClientConnected()) {
                return false;
            }
            switch (msg.what) {
                case 1:
                    AppLogger.debug("ServicesDiscovery","MESSAGE STATE CHANGE Received "
                            + msg.arg1);
                    switch (msg.arg1) {
                        // State 3 is logged as connected; this is where requests go out, so they
                        // are only written once the link is up.
                        case 3:
                            if ("CLIENT_MODE".equals("CLIENT_MODE")) {
                                AppLogger.debug("ServicesDiscovery","BT State Connected:");
                                // Provisioning is asked for first; with fetchState "FETCH_CREDS" a
                                // credential request follows in the same pass, so both can be
                                // written on one connection.
                                if (!CredentialManager.getInstance(context).isProvisioned()) {
                                    AppLogger.debug("ServicesDiscovery","Not yet provisioned . Provisioning Starts");
                                    sendProvisionRequest();
                                }
                                if ((fetchState).equals("FETCH_CREDS")) {
                                    AppLogger.debug("ServicesDiscovery","Sending Credential Request");
                                    sendCredentialRequest();
                                }
                            }
                            break;
                    }
                    break;
                case 3:
                    // Echo of a buffer just written; it is only logged, using the platform default
                    // charset.
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    AppLogger.debug("ServicesDiscovery","MESSAGE WRITE Received :" + writeMessage);
                    break;
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    AppLogger.debug("ServicesDiscovery","MESSAGE READ Received");
                    String readMessage = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        readMessage = new String(readBuf, StandardCharsets.UTF_8);
                    // arg1 limits decoding to the bytes actually read, so stale bytes past that
                    // count in a reused buffer are not parsed; this assignment is the one used
                    // below.
                    readMessage = new String(readBuf, 0, msg.arg1);
                    // An empty read is skipped; text that is not valid JSON throws JSONException,
                    // which the outer catch prints, so nothing is saved.
                    if (!TextUtils.isEmpty(readMessage)) {
                        try {
                            JSONObject jsonObject = new JSONObject(readMessage);
                            if ("CLIENT_MODE".equals("SERVER_MODE")) {
                                if (jsonObject.getInt("bluetooth_command_id") == 4) {
                                    AppLogger.debug("ServicesDiscovery","Sending Reply for CREDENTIALS REQUEST");
                                    sendCredentialsReply();
                                }
                            } else if ("CLIENT_MODE".equals("CLIENT_MODE")) {

                                // Command 5 is the credential reply: "ssid" and "pwd" are required
                                // (getString throws if either is absent), while the name fields
                                // fall back to empty strings.
                                if (jsonObject.getInt("bluetooth_command_id") == 5) {
                                    AppLogger.debug("ServicesDiscovery","Got Reply for CREDENTIALS REQUEST ");
                                    String ssid = jsonObject.getString("ssid");
                                    String pwd = jsonObject.getString("pwd");
                                    String customerName = "";
                                    String driverName = "";
                                    if(jsonObject.has("customerName")) {
                                        customerName = jsonObject.getString("customerName");
                                    }

                                    if(jsonObject.has("driverName")) {
                                        driverName = jsonObject.getString("driverName");
                                    }

                                    // Names are stored before the credentials, so an empty string
                                    // overwrites any earlier name when the reply leaves it out.
                                    CredentialManager.getInstance(context).setCustomerName(customerName);
                                    CredentialManager.getInstance(context).setDriverName(driverName);

                                    AppLogger.debug("ServicesDiscovery","SSID " + ssid);
                                    WifiCredentials credentials = new WifiCredentials(ssid, pwd);
                                    CredentialManager.getInstance(context).saveCredentials(credentials);

                                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                                    // SsidCleaner receives the same ssid and pwd that were just
                                    // saved as WifiCredentials.
                                    SsidCleaner.getInstance(context).updateNetwork(ssid, pwd);

                                    // The step is reset before disconnecting, so a later connect
                                    // event does not send another credential request.
                                    fetchState = "FETCH_NONE";
                                    clearFetchState();

                                    BleDiscoveryManager.getInstance(context.getApplicationContext(),null).disconnect();
                                } else if (jsonObject.getInt("bluetooth_command_id") == 7) {
                                    // Command 7 carries the peer's MAC address; it completes
                                    // provisioning, and registration then decides whether the link
                                    // stays open.
                                    AppLogger.debug("ServicesDiscovery","Obtained reply for MAC address ");
                                    try {
                                        String macAddress = jsonObject.getString("mac_addr");
                                        AppLogger.debug("ServicesDiscovery","Obtained MAC address is " + macAddress);
                                        // Status 4 is reported only for a non-null address, but
                                        // the address is stored and provisioning is marked done
                                        // either way.
                                        if(macAddress != null)
                                            BleDiscoveryManager.getInstance(context.getApplicationContext(),null).notifyStatus(4);
                                        else
                                            AppLogger.error("ServicesDiscovery","Received Null MAC address");
                                        CredentialManager.getInstance(context).setMacAddress(macAddress);
                                        CredentialManager.getInstance(context).setProvisioned(true);
                                        BleDiscoveryManager.getInstance(context.getApplicationContext(), null).notifyStatus(5);
                                        // Unregistered devices keep the link open and send device
                                        // info (command 9), waiting for the command 10 reply;
                                        // registered ones end the exchange and disconnect here.
                                        if(CredentialManager.getInstance(context).isRegistered() != true) { // Registration not done yet
                                            fetchState = "CXC_REGISTRATION";
                                            sendDeviceInfo();
                                        }else{
                                            fetchState = "FETCH_NONE";
                                            clearFetchState();
                                            BleDiscoveryManager.getInstance(context.getApplicationContext(),null).disconnect();
                                        }

                                        // Wi-Fi is switched on and a scan is started after either
                                        // branch, so it runs whether or not registration is still
                                        // pending.
                                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                        AppLogger.debug("ServicesDiscovery","Enabling wifi network for scanning.. Ret Val " + wifiManager.setWifiEnabled(true));
                                        wifiManager.startScan();
                                    } catch (Exception ex) {
                                        AppLogger.debug("ServicesDiscovery","Error: Getting mac address");
                                    }
                                } else if (jsonObject.getInt("bluetooth_command_id") == 8) {
                                    AppLogger.debug("ServicesDiscovery","Hotspot availabe to connect");
                                } else if (jsonObject.getInt("bluetooth_command_id") == 10) {
                                    // Command 10 is the registration reply; a true
                                    // "register_status" is stored, false leaves the stored flag
                                    // untouched.
                                    AppLogger.debug("ServicesDiscovery","Obtained reply for CXC registration request ");
                                    try {
                                        Boolean isRegistered = jsonObject.getBoolean("register_status");
                                        if(isRegistered)
                                        {
                                            CredentialManager.getInstance(context).setRegistered((Boolean)true);
                                            AppLogger.debug("ServicesDiscovery","CXC Registered");
                                        }
                                        else
                                        {
                                            AppLogger.debug("ServicesDiscovery","Not Registered");
                                        }

                                        // Both outcomes end the exchange; if "register_status" is
                                        // missing, the catch below logs it and the link is not
                                        // disconnected.
                                        fetchState = "FETCH_NONE";
                                        clearFetchState();
                                        BleDiscoveryManager.getInstance(context.getApplicationContext(),null).disconnect();

                                    } catch (Exception ex) {
                                        AppLogger.debug("ServicesDiscovery","Error:: " + ex);
                                    }
                                } else
                                    AppLogger.error("ServicesDiscovery","Received unknown message on BT" + jsonObject.getInt("bluetooth_command_id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    // save the connected device's name
                    AppLogger.debug("ServicesDiscovery","MESSAGE DEVICE NAME Received");
                    // Device name from the message Bundle; it is kept in a field and not read
                    // elsewhere in this class.
                    deviceName = msg.getData().getString("device_name");
                    break;
            }
            return false;
        }
    });

    // XORs each character with the key (offset by the length difference) and keeps the first four characters
    public static String xorWithKey(String udpMessage, String encoded) {
        // Builds the decoded text by XORing each input character with the key character shifted by
        // the length difference.
        StringBuilder decodedMessage = new StringBuilder();

        for (int i = 0; i < udpMessage.length(); i++) {
            // XOR of two chars yields an int, so each step appends decimal digits, not a
            // character; for example 'A' (65) ^ '1' (49) is 112, which adds "112". When udpMessage
            // is longer than encoded, the index runs past encoded and throws.
            decodedMessage.append(udpMessage.charAt(i) ^ encoded.charAt(i + Math.abs((udpMessage.length() - encoded.length()))));
        }

        // The result must have at least four digits, otherwise substring throws.
        return decodedMessage.toString().substring(0, 4);
    }

    /**
     * Opens GetVehicleNo from the service; FLAG_ACTIVITY_NEW_TASK is needed because a Service has
     * no activity task to start it in.
     */
    private void showVehicleNoScreen() {
        Intent intent = new Intent();
        intent.setClass(this, GetVehicleNo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
            {

            }
            else if (intent.getAction().equalsIgnoreCase(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {


            }
        }
    };

    @Override
    public void onCreate() {
        // The application context is cached because the handler and helpers use it after this
        // call.
        context = getApplicationContext();
        AppLogger.debug("ServicesDiscovery","PlatCom Service: ON Create");
        // Publishes this instance for getInstance; it is set on create and never cleared in the
        // code shown.
        sInstance = this;
    }

    private static PlatComService sInstance = null;

    /**
     * Returns null until onCreate has run.
     */
    public static PlatComService getInstance() {
        return sInstance;
    }

    /**
     * Cancels a pending Wi-Fi check and drops the handler, so repeated calls and the call from
     * onDestroy do nothing extra.
     */
    public void stopWifiCheck()
    {
        AppLogger.debug("ServicesDiscovery", "Stop Wifi Check Handler");
        if(wifiCheckHandler != null) {
            wifiCheckHandler.removeCallbacks(wifiCheckRunnable);
            wifiCheckHandler = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppLogger.debug("ServicesDiscovery","PlatCom Service: ON Start");
        // bluetoothService is only set when no client is connected; the branches below that use it
        // check the same condition first.
        if(!XInputUtil.isClientConnected()) {
            bluetoothService = BleDiscoveryManager.getInstance(context, bluetoothHandler);
        }

        if ("CLIENT_MODE".equals("SERVER_MODE")) { // If the phone is in server mode

            AppLogger.debug("ServicesDiscovery","Turning on BT BT");

            AppLogger.debug("ServicesDiscovery","Bluetooth address::"+BluetoothAdapter.getDefaultAdapter().getAddress());

            bluetoothService.setDiscoverable(true);
            bluetoothService.startServer();
        } else if ("CLIENT_MODE".equals("CLIENT_MODE")) { //If the phone is in client mode

            // A START_STICKY restart delivers a null intent, so it falls through to the default
            // Wi-Fi check below.
            if (intent != null && intent.getAction() != null) {


                // An explicit "FETCH_CREDS" start marks the step so the connect event sends a
                // credential request, then starts discovery.
                if (intent.getAction().equals("FETCH_CREDS"))
                {

                    if(!XInputUtil.isClientConnected()) {
                        fetchState = "FETCH_CREDS";
                        bluetoothService.startDiscovery();
                        // Send Device info to Server if Not Registered Already
                        if (!CredentialManager.getInstance(context).isRegistered()) {
                            sendDeviceInfo();
                        }
                    }
                }
            } else { // Default check
                // Off Wi-Fi: an unprovisioned device starts the MAC fetch, and a provisioned one
                // with saved credentials only schedules a later Wi-Fi check.
                if(!XInputUtil.isConnectedToWifi(context)) { // If Not Connected to Ola Wifi
                    if(!XInputUtil.isClientConnected()) {
                        AppLogger.debug("ServicesDiscovery", "Not Connected to Ola Wifi:Connecting to BT");
                        if (!CredentialManager.getInstance(context).isProvisioned()) {
                            AppLogger.debug("ServicesDiscovery", "Provisioning state false ");
                            // The "FETCH_MAC" step is set before the vehicle number is checked, so
                            // it stays set even when the entry screen has to be shown.
                            fetchState = "FETCH_MAC";
                            try {
                                String vehicleNo = CredentialManager.getInstance(context).getVehicleNo();
                                // With no stored vehicle number the entry screen is opened and
                                // discovery is not started on this call.
                                if(vehicleNo == null)
                                {
                                    showVehicleNoScreen();
                                }
                                if (vehicleNo != null) {
                                    // A stored number longer than the four-character key makes
                                    // xorWithKey throw; the catch prints it and discovery is
                                    // skipped.
                                    decodedVehicleNo = xorWithKey(vehicleNo, "2211");
                                    AppLogger.debug("ServicesDiscovery", "Platcom -- Vehicle No: " + vehicleNo);
                                    bluetoothService.startDiscovery();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            if(CredentialManager.getInstance(context).getCredentials() != null) {
                                wifiCheckHandler = new Handler();
                                // The check runs once after DiscoveryConfig.WIFI_CHECK_DELAY;
                                // stopWifiCheck cancels it.
                                wifiCheckHandler.postDelayed(wifiCheckRunnable, DiscoveryConfig.WIFI_CHECK_DELAY);
                            }
                        }
                    }
                }
                else // Reboot Scenario
                {
                    // Already on Wi-Fi: the beacon and listener start only without a client
                    // connection, but discovery starts and the connected flag is set in both
                    // cases.
                    AppLogger.debug("ServicesDiscovery","Reboot Case HIT, Wifi is already connected. Starting discovery services");
                    if(!XInputUtil.isClientConnected()) {
                        DiscoveryManager.getInstance(context.getApplicationContext()).startBeacon();
                        DiscoveryManager.getInstance(context.getApplicationContext()).startListener(context);
                    }
                    DiscoveryManager.getInstance(context).startDiscovery();
                    CredentialManager.getInstance(context).setWifiConnected(true);

                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which re-enters
        // onStartCommand with a null intent.
        return Service.START_STICKY;

    }


    public void clearFetchState()
    {
    }

    @Override
    public void onDestroy() {
        // The pending Wi-Fi check is removed before teardown so it cannot run against a destroyed
        // service.
        stopWifiCheck();
        super.onDestroy();
        AppLogger.debug("ServicesDiscovery","PlatCom Service: Destroyed");
    }

    /**
     * Returning null means the service only supports being started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }


    /**
     * Command 6 asks the peer to provision this device; it is sent on connect when
     * CredentialManager reports it unprovisioned.
     */
    public void sendProvisionRequest() {
        JSONObject jsonObjectOfKeyVal = new JSONObject();
        try {
            jsonObjectOfKeyVal.put("bluetooth_command_id", 6);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // getInstance is passed bluetoothHandler, so replies to this request reach the handler
        // above.
        BleDiscoveryManager.getInstance(context,bluetoothHandler).write(jsonObjectOfKeyVal.toString());
    }



    /**
     * Command 9 describes this device for registration; it is sent from the FETCH_CREDS start and
     * after a MAC reply when the device is unregistered.
     */
    public void sendDeviceInfo() {
        JSONObject jsonObjectOfKeyVal = new JSONObject();
        try {
            jsonObjectOfKeyVal.put("bluetooth_command_id", 9);
            jsonObjectOfKeyVal.put("wifi_mac", getWifiMacAddress());
            jsonObjectOfKeyVal.put("app_version",getAppVersionCode());
            jsonObjectOfKeyVal.put("manufacture", Build.MANUFACTURER);
            jsonObjectOfKeyVal.put("version_release", Build.VERSION.RELEASE);
            jsonObjectOfKeyVal.put("model", Build.MODEL);
            // "os" and "version_release" both carry Build.VERSION.RELEASE.
            jsonObjectOfKeyVal.put("os", Build.VERSION.RELEASE);



        } catch (JSONException e) {
            // If a put fails, the stack trace is printed and whatever was already added is still
            // written below.
            e.printStackTrace();
        }
        BleDiscoveryManager.getInstance(context,bluetoothHandler).write(jsonObjectOfKeyVal.toString());
    }

    /**
     * Command 4 asks for Wi-Fi credentials; the peer's command 5 reply is handled in the read
     * branch.
     */
    public void sendCredentialRequest() {
        JSONObject jsonObjectOfKeyVal = new JSONObject();
        try {
            jsonObjectOfKeyVal.put("bluetooth_command_id", 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BleDiscoveryManager.getInstance(context,bluetoothHandler).write(jsonObjectOfKeyVal.toString());
    }

    /**
     * Builds a command 5 reply with "ssid" and "pwd", the same keys the read branch expects for
     * command 5.
     */
    public void sendCredentialsReply() {
        JSONObject jsonObjectOfKeyVal = new JSONObject();
        try {
            jsonObjectOfKeyVal.put("bluetooth_command_id", 5);
            jsonObjectOfKeyVal.put("ssid", "OLA_AUTOCONNECT_TEST");
            jsonObjectOfKeyVal.put("pwd", "<WIFI_PASSWORD>");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BleDiscoveryManager.getInstance(context,bluetoothHandler).write(jsonObjectOfKeyVal.toString());
    }

    /**
     * Reads the MAC address of this device's Wi-Fi interface from the current WifiManager
     * connection info.
     */
    private String getWifiMacAddress() {
        context.getApplicationContext();
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Returns the installed package's version code as a string; any lookup failure is logged and
     * "0" is returned, so the device info message always has a value.
     */
    private String getAppVersionCode()
    {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            AppLogger.error("ServicesDiscovery","Error getting ap version "+ex.getMessage());
        }
        return Integer.toString(versionCode);
    }

}
