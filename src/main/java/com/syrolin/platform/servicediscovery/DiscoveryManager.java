package com.syrolin.platform.servicediscovery;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import com.syrolin.platform.logging.AppLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's side of the cab's services on the cab's Wi-Fi. The services are found and connected by the
 * ServiceDiscoveryManager; each one that connects is announced to the app ("OLA_LABS_SERVICE_AVAILABLE" with
 * its SERVICE_NAME), a lost one likewise ("OLA_LABS_SERVICE_LOST"), and joining or leaving the cab's Wi-Fi as
 * com.syrolin.play.WIFI_CONNECTED / WIFI_DISCONNECTED. The app then registers its listener for a service and
 * sends it commands through here. This phone is announced on the network as a client of the cab.
 */
public final class DiscoveryManager {

    private static final String TAG = "ServicesDiscovery";
    private static DiscoveryManager instance;

    /** True while the discovery of the cab's services runs. */
    public static volatile boolean discoveryActiveFlag;

    private final Context context;
    private final NsdManager nsdManager;
    private final ServiceDiscoveryManager serviceDiscovery;
    private final Map<String, ServiceListener> listeners = new HashMap<String, ServiceListener>();
    /** Every listener the app registered, by service: each joins the service's connection when it connects. */
    private final Map<String, List<ServiceListener>> registered = new HashMap<String, List<ServiceListener>>();
    /** Listens to a service until the app registers its own listener, so that the service connects. */
    private final ServiceListener connector = new ServiceListener() {
    };
    private NsdManager.RegistrationListener registrationListener;

    private DiscoveryManager(Context context) {
        this.context = context.getApplicationContext();
        nsdManager = (NsdManager) this.context.getSystemService(Context.NSD_SERVICE);
        final Context appContext = this.context;
        serviceDiscovery = new ServiceDiscoveryManager(appContext, new DeviceIdProvider() {
            @Override
            public String getDeviceId() {
                return ConnectionUtil.getDeviceId(appContext);
            }
        }) {
            @Override
            public void addService(NsdServiceInfo service) {
                synchronized (listeners) {
                    if (!listeners.containsKey(service.getServiceName())) {
                        listeners.put(service.getServiceName(), connector);
                        addListener(service.getServiceName(), connector);
                    }
                }
                super.addService(service);
            }
        };
        serviceDiscovery.setStatusListener(new ServiceStatusListener() {
            @Override
            public void onServiceConnected(String serviceName, Context context) {
                XInputUtil.setClientConnected(true);
                ClientHandler handler = serviceDiscovery.getClientHandlers().get(serviceName);
                if (handler != null) {
                    synchronized (listeners) {
                        List<ServiceListener> list = registered.get(serviceName);
                        if (list != null) {
                            for (ServiceListener listener : list) {
                                handler.addListener(listener);
                            }
                        }
                    }
                }
                announce("OLA_LABS_SERVICE_AVAILABLE", serviceName);
            }

            @Override
            public void onServiceDisconnected(String serviceName) {
                announce("OLA_LABS_SERVICE_LOST", serviceName);
                if (serviceDiscovery.getClientHandlers().isEmpty()) {
                    XInputUtil.setClientConnected(false);
                }
            }

            @Override
            public void onWifiConnected() {
                announce("com.syrolin.play.WIFI_CONNECTED", null);
            }

            @Override
            public void onWifiDisconnected() {
                announce("com.syrolin.play.WIFI_DISCONNECTED", null);
            }
        });
    }

    public static synchronized DiscoveryManager getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }
        return instance;
    }

    private void announce(String action, String serviceName) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (serviceName != null) {
            intent.putExtra("SERVICE_NAME", serviceName);
        }
        context.sendBroadcast(intent);
    }

    public NsdServiceInfo getServiceInfo(String serviceName) {
        return serviceDiscovery.getServiceInfo(serviceName);
    }

    /** The listener gets the service's messages: at once if it is connected, else once it connects. */
    public void registerListener(String serviceName, ServiceListener listener) {
        synchronized (listeners) {
            listeners.put(serviceName, listener);
            List<ServiceListener> list = registered.get(serviceName);
            if (list == null) {
                list = new ArrayList<ServiceListener>();
                registered.put(serviceName, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
        serviceDiscovery.addListener(serviceName, listener);
        ClientHandler handler = serviceDiscovery.getClientHandlers().get(serviceName);
        if (handler != null) {
            handler.addListener(listener);
        } else if (getServiceInfo(serviceName) != null) {
            serviceDiscovery.addService(getServiceInfo(serviceName));
        }
    }

    /**
     * Looks for the service: the discovery starts, and a service already found is connected at once. The
     * discovery finds services by name, so the caller's config and priority change nothing here.
     */
    public void discover(String serviceName, JSONObject config, int priority) {
        startDiscovery();
        NsdServiceInfo info = getServiceInfo(serviceName);
        if (info != null && serviceDiscovery.getClientHandlers().get(serviceName) == null) {
            serviceDiscovery.addService(info);
        }
    }

    /** Queues the command for the service; answers the request id it carries. */
    public int sendCommand(String serviceName, JSONObject command, int priority) {
        return serviceDiscovery.sendCommand(serviceName, command, priority);
    }

    public synchronized void startDiscovery() {
        if (discoveryActiveFlag) {
            return;
        }
        discoveryActiveFlag = true;
        serviceDiscovery.onWifiConnected();
        serviceDiscovery.toggleDiscovery();
    }

    public synchronized void stopNsdDiscovery() {
        if (discoveryActiveFlag) {
            serviceDiscovery.stopDiscovery();
        }
        discoveryActiveFlag = false;
    }

    /** Stops looking for the cab's services and drops their connections. */
    public void stopDiscovery() {
        boolean wasActive = discoveryActiveFlag;
        stopNsdDiscovery();
        if (wasActive) {
            serviceDiscovery.onWifiDisconnected();
        }
        XInputUtil.setClientConnected(false);
    }

    /** On the cab's Wi-Fi the phone no longer looks for the cab over Bluetooth. */
    public void stopScanning() {
        BleDiscoveryManager.getInstance(context, null).stopScan();
    }

    /** Announces this phone on the cab's network as a client of its services. */
    public synchronized void registerNsdListener(Context context) {
        if (registrationListener != null || nsdManager == null) {
            return;
        }
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(Build.MODEL);
        info.setServiceType(DiscoveryConfig.CLIENT_SERVICE_TYPE);
        info.setPort(DiscoveryConfig.CLIENT_PORT);
        registrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                AppLogger.error(TAG, "Registration failed: " + errorCode);
                synchronized (DiscoveryManager.this) {
                    if (registrationListener == this) {
                        registrationListener = null;
                    }
                }
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                AppLogger.error(TAG, "Unregistration failed: " + errorCode);
            }

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                AppLogger.debug(TAG, "Registered as " + serviceInfo.getServiceName());
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                AppLogger.debug(TAG, "Unregistered");
            }
        };
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener);
    }

    public synchronized void unregisterNsdListener(Context context) {
        if (registrationListener != null && nsdManager != null) {
            try {
                nsdManager.unregisterService(registrationListener);
            } catch (IllegalArgumentException e) {
                AppLogger.debug(TAG, "Was not registered");
            }
        }
        registrationListener = null;
    }

    /** After a reboot on the cab's Wi-Fi: announces this phone again. */
    public void startBeacon() {
        registerNsdListener(context);
    }

    /** After a reboot on the cab's Wi-Fi: looks for the cab's services again. */
    public void startListener(Context context) {
        startDiscovery();
    }
}
