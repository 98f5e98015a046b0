/*
 * Reacts to system broadcasts about connectivity, Wi-Fi scan results, Bluetooth adapter and device
 * state, screen unlock, and a custom end action, and routes each one to shared singletons:
 * DiscoveryManager, CredentialManager, PlatComService, BleDiscoveryManager and SsidCleaner.
 * Nothing runs below KitKat. ConnectionUtil.isSuppressed() gates the NSD listener setup and
 * teardown, the scan-result, Bluetooth and unlock handling. Discovery start/stop and credential
 * enabling in the connectivity branch, and the whole end-action branch, run regardless of
 * suppression.
 */
package com.syrolin.platform.servicediscovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.syrolin.platform.logging.AppLogger;

public class ClientNSDBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below KitKat every broadcast is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The action is compared against each constant in turn, so a given broadcast reaches
            // exactly one branch.
            if (intent.getAction()
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                AppLogger.debug("ServicesDiscovery","Platform Connectivity ACTION: ");
                // On joining the target network, the periodic Wi-Fi check and scanning stop before
                // the NSD listener is registered. Discovery then starts and credentials are
                // enabled even when suppressed.
                if (ConnectionUtil.isConnectedToOlaWifi(context.getApplicationContext())) {
                    AppLogger.debug("ServicesDiscovery","Connected to Ola Wifi");
                    if(!ConnectionUtil.isSuppressed()){
                        PlatComService.getInstance().stopWifiCheck();
                        DiscoveryManager.getInstance(context.getApplicationContext()).stopScanning();
                        DiscoveryManager.getInstance(context.getApplicationContext()).registerNsdListener(context.getApplicationContext());
                    }
                    DiscoveryManager.getInstance(context.getApplicationContext()).startDiscovery();
                    CredentialManager.getInstance(context.getApplicationContext()).setCredentialsEnabled(true);
                } else if (ConnectionUtil.isDisconnectedFromOlaWifi(context.getApplicationContext())) {
                    AppLogger.debug("ServicesDiscovery","Disconnected from Ola Wifi. STopping service discovery.");
                    if(!ConnectionUtil.isSuppressed()){
                        DiscoveryManager.getInstance(context.getApplicationContext()).stopNsdDiscovery();
                        DiscoveryManager.getInstance(context.getApplicationContext()).unregisterNsdListener(context);
                    }
                    DiscoveryManager.getInstance(context.getApplicationContext()).stopDiscovery();
                    CredentialManager.getInstance(context.getApplicationContext()).setCredentialsEnabled(false);
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    AppLogger.debug("ServicesDiscovery","Scan Results Available");
                    if (ConnectionUtil
                            .isOlaWifiAvailable(context.getApplicationContext())) {
                        // The credential fetch is requested from PlatComService with action
                        // "FETCH_CREDS" only when no network is stored yet and the device is not
                        // already connected. Repeated scans therefore do not trigger fetches once
                        // a network is known.
                        if (CredentialManager.getInstance(context)
                                .getCurrentNetwork() == null
                                && !ConnectionUtil
                                        .isConnectedToOlaWifi(context)) {
                            AppLogger.debug("ServicesDiscovery","Starting Platcom Service to fetch credentials");
                            Intent credentialIntent = new Intent(
                                    context.getApplicationContext(),
                                    PlatComService.class);
                            credentialIntent.setAction("FETCH_CREDS");
                            context.startService(credentialIntent);
                        }
                        // A scan result can arrive after the device has already joined. In that
                        // case it repeats the connect-branch setup, but starts discovery only
                        // while DiscoveryManager.discoveryActiveFlag is false, so a running
                        // discovery is not started a second time.
                        if (ConnectionUtil
                                .isConnectedToOlaWifi(context.getApplicationContext())) {
                            AppLogger.debug("ServicesDiscovery","scan:: Connected to Ola Wifi in scanResult");
                            if(!ConnectionUtil.isSuppressed()){
                                PlatComService.getInstance().stopWifiCheck();
                                DiscoveryManager.getInstance(context.getApplicationContext()).stopScanning();
                                DiscoveryManager.getInstance(context.getApplicationContext()).registerNsdListener(context.getApplicationContext());
                            }
                            if (!DiscoveryManager.discoveryActiveFlag) {
                                AppLogger.debug("ServicesDiscovery",
                                        "scan :: Start the discovery in scan result");
                                DiscoveryManager.getInstance(context.getApplicationContext()).startDiscovery();
                                CredentialManager.getInstance(context.getApplicationContext()).setCredentialsEnabled(true);
                            } else {
                                AppLogger.debug("ServicesDiscovery",
                                        "scan:: ServiceDiscoveryManager.discoveryActiveFlag is true");
                            }
                        }
                    }
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
                    .getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    // Only STATE_ON is acted on; every other adapter state, including the ERROR
                    // default, falls through the switch with no effect. On STATE_ON the manager
                    // gets state value 1 and a scan is started.
                    int extra = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    AppLogger.debug("ServicesDiscovery","Intent received : ACTION_STATE_CHANGED. State " + extra);
                    switch (extra) {
                        case BluetoothAdapter.STATE_ON:
                            AppLogger.debug("ServicesDiscovery","Extra : STATE_ON");
                            BleDiscoveryManager.getInstance(context.getApplicationContext(), null).setState(1);
                            BleDiscoveryManager.getInstance(context
                                    .getApplicationContext(), null).startScan();
                            break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
                    .equals(intent.getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    // Only STATE_CONNECTED is handled. The state is recorded before the device
                    // from EXTRA_DEVICE is handed to onDeviceConnected.
                    int extra = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE,
                            BluetoothAdapter.ERROR);
                    AppLogger.debug("ServicesDiscovery","Intent received : ACTION_CONNECTION_STATE_CHANGED .State " + extra);
                    BluetoothDevice deviceObj = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    switch (extra) {
                        case BluetoothAdapter.STATE_CONNECTED:
                            AppLogger.debug("ServicesDiscovery","Extra : STATE_CONNECTED");
                            BleDiscoveryManager.getInstance(context
                                    .getApplicationContext(),null).setState(BleDiscoveryManager.STATE_CONNECTED);

                            BleDiscoveryManager.getInstance(context
                                    .getApplicationContext(), null).onDeviceConnected(
                                            deviceObj);
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent
                    .getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    AppLogger.debug("ServicesDiscovery","Intent received : ACTION_BOND_STATE_CHANGED");
                    // Only BOND_BONDED is acted on. It sets state value 2 and passes the whole
                    // intent along with the bond state, so the manager can read further extras.
                    int extra = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                            BluetoothDevice.ERROR);
                    BluetoothDevice deviceObj = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    AppLogger.debug("ServicesDiscovery","Bond State: " + extra);
                    switch (extra) {
                        case BluetoothDevice.BOND_BONDED:
                            BleDiscoveryManager.getInstance(
                                    context.getApplicationContext(), null).setState(2);
                            BleDiscoveryManager.getInstance(
                                    context.getApplicationContext(), null)
                                    .onBondStateChanged(extra, intent);
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    AppLogger.debug("ServicesDiscovery","Intent received : ACTION_FOUND");
                    // Each discovered device is forwarded as-is for BleDiscoveryManager to
                    // evaluate.
                    BluetoothDevice deviceObj = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BleDiscoveryManager.getInstance(context.getApplicationContext(), null)
                            .onDeviceFound(deviceObj);
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent
                    .getAction())) {
                if(!ConnectionUtil.isSuppressed()){
                    AppLogger.debug("ServicesDiscovery", "Intent received : ACTION_PAIRING_REQUEST");
                    // Pairing requests are forwarded to BleDiscoveryManager with the device taken
                    // from the intent.
                    BluetoothDevice deviceObj = (BluetoothDevice) intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BleDiscoveryManager.getInstance(context.getApplicationContext(), null).onPairingRequest(deviceObj);
                }
            } else if (intent.getAction().equals("OLA_ON_DEMAND_END")) {
                // This branch is not gated by suppression. The current SSID is read before
                // clearWifiConfig runs and is then handed to SsidCleaner. With no current network
                // stored, removeSsid receives null.
                AppLogger.info("ServicesDiscovery","Intent received : OLA_ONDEMAND_END");
                DiscoveryManager.getInstance(context).stopDiscovery();
                CredentialManager.getInstance(context).setCredentialsEnabled(false);
                String ssid = null;
                if (CredentialManager.getInstance(context).getCurrentNetwork() != null) {
                    ssid = CredentialManager.getInstance(context).getCurrentNetwork().getSsid();
                    AppLogger.debug("ServicesDiscovery","OLA_ON_DEMAND_END :: ssid = " + ssid);
                }
                AppLogger.debug("ServicesDiscovery","Removing Wifi Config ");
                CredentialManager.getInstance(context).clearWifiConfig();
                SsidCleaner.getInstance(context).removeSsid(ssid);
            }else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                /*
                 * When the screen is unlocked and no credentials are stored yet,
                 * show GetVehicleNo
                 */
                if(!ConnectionUtil.isSuppressed()){
                    AppLogger.debug("ServicesDiscovery","ACTION_USER_PRESENT");
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an Activity.
                    if(!CredentialManager.getInstance(context).hasCredentials()){
                        Intent vehicleNoIntent = new Intent();
                        vehicleNoIntent.setClass(context.getApplicationContext(),
                                GetVehicleNo.class);
                        vehicleNoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(vehicleNoIntent);
                    }
                }
            }
        }
    }
}
