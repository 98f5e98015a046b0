/*
 * Finds services on the local network and opens one client connection per service name, for
 * callers that register a listener under that name. toggleDiscovery starts NsdManager discovery,
 * and each found service reaches addService. With static ports it goes there directly. Otherwise
 * the services are resolved one at a time, and the rest queue in pendingServices under
 * resolveLock. addService records the service in resolvedServices and, if a listener is registered
 * for its name, connectToService creates a ClientHandler. sendCommand stamps a request id and
 * hands the command to a background RequestDispatcher thread, which wraps it in a JSON envelope
 * and writes it to that service's connection.
 */
package com.syrolin.platform.servicediscovery;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdManager.DiscoveryListener;
import android.net.nsd.NsdManager.ResolveListener;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrolin.playsdk.util.Logger;

public class ServiceDiscoveryManager {

    private NsdManager nsdManager;
    private Context context;
    /**
     * Current discovery phase. Written by the discovery callbacks and by stopDiscovery and
     * toggleDiscovery, and read to decide whether to start or stop.
     */
    private ServiceDiscoveryState state;
    /**
     * Set by toggleDiscovery when it has to stop a running discovery first. onDiscoveryStopped
     * then starts discovery again and clears the flag.
     */
    private static boolean restartDiscovery = false;
    private DiscoveryListener discoveryListener = null;
    /**
     * Guards the state checks and NsdManager start and stop calls in stopDiscovery and
     * toggleDiscovery.
     */
    private final Object discoveryLock;
    /**
     * Guards resolving and pendingServices, which are touched from both the found callback and the
     * resolve callbacks.
     */
    private final Object resolveLock;
    private HashMap<String, Object> serviceObjects;
    /**
     * Services ready to connect, keyed by service name. An entry whose ClientHandler also exists
     * makes addService ignore later reports of that name.
     */
    private HashMap<String, NsdServiceInfo> resolvedServices;
    /**
     * One live ClientHandler per service name. The dispatcher thread reads it to find where to
     * send each request.
     */
    private HashMap<String, ClientHandler> clientHandlers;
    private HashMap<String, Object> clientObjects;
    /**
     * True while an NsdManager resolve is in flight. It is cleared only when a resolve callback
     * finds pendingServices empty, or by stopDiscovery.
     */
    private boolean resolving = false;
    /**
     * Found services waiting for their turn to resolve, keyed by name so that repeated reports of
     * one service are queued only once.
     */
    private HashMap<String, NsdServiceInfo> pendingServices;
    private RequestDispatcher dispatcher = null;
    /**
     * Fixed port per service name, filled only when static ports are enabled, and used by
     * addService instead of resolving.
     */
    private HashMap<String, Integer> knownPorts;
    /**
     * At most one listener per service name. A service is connected only if its name has an entry
     * here when addService runs.
     */
    private HashMap<String, ServiceListener> serviceListeners;
    private ServiceStatusListener statusListener = null;
    private DeviceIdProvider deviceIdSource;

    @TargetApi(16)
    public ServiceDiscoveryManager(Context context, DeviceIdProvider deviceIdProvider) {
        this.context = context;
        discoveryLock = new Object();
        resolveLock = new Object();
        // NsdManager needs API 16, matching the TargetApi annotations used throughout the class.
        nsdManager = (NsdManager) this.context.getSystemService(Context.NSD_SERVICE);
        serviceObjects = new HashMap<String, Object>();
        resolvedServices = new HashMap<String, NsdServiceInfo>();
        clientHandlers = new HashMap<String, ClientHandler>();
        clientObjects = new HashMap<String, Object>();
        pendingServices = new HashMap<String, NsdServiceInfo>();
        knownPorts = new HashMap<String, Integer>();
        serviceListeners = new HashMap<String, ServiceListener>();
        setState(ServiceDiscoveryState.DISCOVERY_STOPPED);
        if (FeatureFlags.useStaticPorts) {
            knownPorts.put("OlaPlayService", 23334);
            knownPorts.put("OlaFMService", 23335);
            knownPorts.put("OlaPulseService", 23336);
        }
        this.deviceIdSource = deviceIdProvider;
        // The dispatcher is started at construction, so commands can be queued before any service
        // connects. They are dropped at send time if no handler exists for their service yet.
        this.dispatcher = new RequestDispatcher(this.context);
        this.dispatcher.start();
        // Below API 16 no listener is created, and discoveryListener stays null.
        createDiscoveryListener();
    }

    private ServiceDiscoveryState getState() {
        return state;
    }

    /**
     * Normal cycle: STOPPED, then PENDING on a start request, STARTED on the callback,
     * STOP_PENDING on a stop request, and back to STOPPED on the callback. A failure callback
     * returns it to STOPPED.
     */
    private enum ServiceDiscoveryState {
        DISCOVERY_STOPPED, DISCOVERY_PENDING, DISCOVERY_STARTED, DISCOVERY_STOP_PENDING;
    }

    /**
     * Called when a connection reports it has disconnected. Removing both the resolved entry and
     * the handler is what lets a later addService for the same name pass its already-resolved
     * check and reconnect.
     */
    private void tearDownService(String serviceName) {
        Logger.i("ServicesDiscovery", "Tearing down discovered Service " + serviceName);
        if (statusListener != null) {
            statusListener.onServiceDisconnected(serviceName);
        }
        resolvedServices.remove(serviceName);
        if (clientHandlers.get(serviceName) != null) {
            Logger.i("ServicesDiscovery", "Removing from Client Handler map");
            clientHandlers.remove(serviceName);
        } else {
            Logger.i("ServicesDiscovery", "Client Handler already teared down");
        }
        // With reconnect enabled, retryConnect runs only while WifiConnectivity still reports a
        // connection. Otherwise the whole discovery is stopped, which also clears every service
        // and handler.
        if (FeatureFlags.reconnectOnTeardown) {
            if (WifiConnectivity.isConnected(context, deviceIdSource)) {
                Logger.i("ServicesDiscovery", "Still Connected to Ola Wifi Connecting to Service " + serviceName);
                retryConnect(serviceName);
            } else {
                Logger.i("ServicesDiscovery", "Not Connected to Ola Wifi. Don't Connect to Service " + serviceName);
            }
        } else {
            stopDiscovery();
        }
    }

    /**
     * Returns null for a name with no registered listener, and addService then skips connecting.
     */
    private ServiceListener getListener(String serviceName) {
        if (serviceListeners.containsKey(serviceName)) {
            return serviceListeners.get(serviceName);
        } else {
            Logger.e("ServicesDiscovery", "Listener not found");
            return null;
        }
    }

    public void clearListeners() {
        if (serviceListeners != null) {
            serviceListeners.clear();
        }
    }

    public void createDiscoveryListener() {
        Logger.d("ServicesDiscovery", "Creating Discovery Listener");
        // NsdManager's DiscoveryListener exists only from API 16, so the anonymous listener is
        // built only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            discoveryListener = new DiscoveryListener() {

                @Override
                public void onDiscoveryStarted(String regtype) {
                    Logger.i("ServicesDiscovery", "Service discovery started");
                    setState(ServiceDiscoveryState.DISCOVERY_STARTED);
                }

                @Override
                @TargetApi(16)
                public void onDiscoveryStopped(String serviceType) {
                    Logger.i("ServicesDiscovery", "Discovery stopped: " + serviceType);

                    // A stop requested by toggleDiscovery is followed by a fresh discovery of the
                    // same service type. A plain stopDiscovery leaves the flag false and discovery
                    // stays off.
                    if (restartDiscovery) {
                        Logger.i("ServicesDiscovery", "Restarting Service Discovery");
                        nsdManager.discoverServices("_http._tcp", NsdManager.PROTOCOL_DNS_SD,
                                discoveryListener);
                        setState(ServiceDiscoveryState.DISCOVERY_PENDING);
                        restartDiscovery = false;
                    }
                    setState(ServiceDiscoveryState.DISCOVERY_STOPPED);
                }

                @Override
                @TargetApi(16)
                public void onServiceFound(NsdServiceInfo serviceInfo) {
                    Logger.i("ServicesDiscovery", "Service found " + serviceInfo.getServiceName());
                    // Static ports skip NsdManager resolution entirely, because addService
                    // supplies the gateway address and the known port itself.
                    if (FeatureFlags.useStaticPorts) {
                        addService(serviceInfo);
                    } else {
                        // Only one resolve runs at a time; others wait in the pending list
                        synchronized (resolveLock) {
                            if (!resolving) {
                                resolving = true;
                                resolveService(serviceInfo);
                            } else {
                                Logger.d("ServicesDiscovery", "Adding to pending list");
                                // A service being resolved from the pending list stays in it until
                                // its resolve callback removes it, so a repeated report during
                                // that resolve does not queue it twice.
                                if (!pendingServices.containsKey(serviceInfo.getServiceName())) {
                                    pendingServices.put(serviceInfo.getServiceName(), serviceInfo);
                                }
                            }
                        }
                    }
                }

                // A lost service is only logged. Its entries stay until its connection disconnects
                // or discovery is stopped.
                @Override
                public void onServiceLost(NsdServiceInfo service) {
                    Logger.e("ServicesDiscovery", "service lost" + service);

                }

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    Logger.e("ServicesDiscovery", "Start Discovery failed: Error code:" + errorCode);
                    // Returning to STOPPED lets the next toggleDiscovery try to start again
                    // instead of stopping.
                    setState(ServiceDiscoveryState.DISCOVERY_STOPPED);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                    Logger.e("ServicesDiscovery", "Stop Discovery failed: Error code:" + errorCode);
                    setState(ServiceDiscoveryState.DISCOVERY_STOPPED);
                }

				@TargetApi(16)
                private void resolveService(NsdServiceInfo serviceInfo) {
                    try {
                        Logger.d("ServicesDiscovery", "Service discovery success : " + serviceInfo);
                        nsdManager.resolveService(serviceInfo, new ResolveListener() {

                            @Override
                            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                                Logger.e("ServicesDiscovery", "Resolve failed " + errorCode);
                                Logger.e("ServicesDiscovery", "serivce = " + serviceInfo);
                                synchronized (resolveLock) {
                                    // The failed service is dropped from the queue, and the next
                                    // queued one is tried. The order is whatever the HashMap
                                    // iteration gives, not the order in which services were found.
                                    pendingServices.remove(serviceInfo.getServiceName());
                                    Iterator<NsdServiceInfo> iterator = pendingServices.values().iterator();
                                    if (iterator.hasNext()) {
                                        resolveService(iterator.next());
                                    } else {
                                        resolving = false;
                                    }
                                }
                            }

                            @Override
                            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                                Logger.d("ServicesDiscovery", "Resolve Succeeded. " + serviceInfo);
                                Logger.d("ServicesDiscovery", "Host = "
                                        + serviceInfo.getHost());
                                Logger.d("ServicesDiscovery", "port = "
                                        + String.valueOf(serviceInfo.getPort()));
                                try {
                                    // The resolved host is checked against the Wi-Fi DHCP gateway.
                                    // Formatter turns the gateway int into a dotted string, and a
                                    // resolved host that differs is replaced by that gateway
                                    // address, so connections always go to the gateway.
                                    WifiManager wm = (WifiManager) context
                                            .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    String ip = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
                                    Logger.d("ServicesDiscovery", "*** DHCP address is***" + ip);
                                    if (!serviceInfo.getHost().getHostAddress().equals(ip)) {
                                        Logger.d("ServicesDiscovery", "HOsta address did not match. Setting it to "+ip);
                                        serviceInfo.setHost(InetAddress.getByName(ip));
                                    }
                                } catch (Exception e) {
                                    Logger.d("ServicesDiscovery", "Exception in onServiceResolved");
                                }

                                synchronized (resolveLock) {
                                    // Removes the service that just resolved, so that it cannot be
                                    // picked again as the next one to resolve.
                                    if (pendingServices.containsKey(serviceInfo.getServiceName())) {
                                        pendingServices.remove(serviceInfo.getServiceName());
                                    }
                                    @SuppressWarnings("rawtypes")
									Iterator iterator = pendingServices.entrySet().iterator();
                                     if (iterator.hasNext()) {
                                         Logger.d("ServicesDiscovery", "Resolving pending services");
                                         @SuppressWarnings("unchecked")
										Map.Entry<String, NsdServiceInfo> next = (Map.Entry<String, NsdServiceInfo>) iterator.next();
                                         NsdServiceInfo info = (NsdServiceInfo)
                                         next.getValue();
                                         // Starts the next resolve before this service is added.
                                         // The resolve chain and addService run while resolveLock
                                         // is held.
                                         resolveService(info);
                                     } else {
                                         Logger.d("ServicesDiscovery", "No pending services");
                                         resolving = false;
                                     }
                                     // Every successfully resolved service is passed on, and
                                     // addService decides whether it is new and whether a listener
                                     // wants it.
                                     addService(serviceInfo);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.d("ServicesDiscovery", e.getMessage(), e);
                    }
                }
            };
        }
    }

    @TargetApi(16)
    public void stopDiscovery() {
        Logger.i("ServicesDiscovery", "Stop Discovery Services");
        // Both the stopped and the stop-pending states count as inactive, so repeated stop calls
        // do nothing until discovery is started again.
        synchronized (discoveryLock) {
            if (getState().equals(ServiceDiscoveryState.DISCOVERY_STOPPED)
                    || getState().equals(ServiceDiscoveryState.DISCOVERY_STOP_PENDING)) {
                Logger.i("ServicesDiscovery", "Service Discovery not active");
            } else {
                try {
                    Logger.i("ServicesDiscovery", "Inside stopDiscoveryServices");
                    // Disconnects every handler and forgets all resolved and pending services.
                    // resolving is reset so that the next discovery can start a resolve at once.
                    clearServices();
                    pendingServices.clear();
                    resolving = false;
                    nsdManager.stopServiceDiscovery(discoveryListener);
                    setState(ServiceDiscoveryState.DISCOVERY_STOP_PENDING);
                } catch (IllegalArgumentException e) {
                    Logger.e("ServicesDiscovery", "Illegal Argument Exception " + e.getMessage());
                    e.printStackTrace();
                    setState(ServiceDiscoveryState.DISCOVERY_STOPPED);
                }
            }
        }
    }

    public void onWifiConnected() {
        if (statusListener != null) {
            statusListener.onWifiConnected();
        } else {
            Logger.e("ServicesDiscovery", "mServiceStatusListener is null in wifiConnected()");
        }
    }

    void onWifiDisconnected() {
        if (statusListener != null) {
            statusListener.onWifiDisconnected();
        } else {
            Logger.e("ServicesDiscovery", "mServiceStatusListener is null in wifiDisconnected()");
        }
    }

    /**
     * Returns null for a name that has not resolved, or that was torn down or cleared.
     */
    public NsdServiceInfo getServiceInfo(String serviceName) {
        if (resolvedServices != null) {
            return resolvedServices.get(serviceName);
        }
        return null;

    }

    /**
     * Returns the live map, so changes made by the caller affect the dispatcher and teardown.
     */
    HashMap<String, ClientHandler> getClientHandlers() {
        return clientHandlers;
    }

    @TargetApi(16)
    private void connectToService(String serviceName, ServiceListener listener) {
        Logger.i("ServicesDiscovery", "Connect to Service " + serviceName);
        if (resolvedServices != null) {
            NsdServiceInfo service = resolvedServices.get(serviceName);
            if (service != null) {
                ClientHandler clientHandler = clientHandlers.get(serviceName);
                if (clientHandler == null) {
                    Logger.i("ServicesDiscovery", "***Creating New CLIENT SOCKET Handler*** for " + serviceName);
                    // The handler connects to the host and port from the resolved entry. For
                    // static ports these are the gateway address and the known port set in
                    // addService.
                    clientHandler = new ClientHandler(context, serviceName, service.getHost(), service.getPort(),
                            listener,
                            new ClientConnection.ClientConnectionListener() {
                                @Override
                                public void onDisconnected(String serviceName) {
                                    tearDownService(serviceName);
                                }

                                @Override
                                public void onConnected(String serviceName) {
                                    Logger.i("ServicesDiscovery", "On Service Connected... " + serviceName);
                                    if (statusListener != null) {
                                        statusListener.onServiceConnected(serviceName, context);
                                    }
                                }
                            },
                            this);
                    // The handler is stored before it starts, so the dispatcher can find it for
                    // commands sent while it is still connecting.
                    clientHandlers.put(serviceName, clientHandler);
                    clientHandler.addListener(listener);
                    clientHandler.start();
                } else {

                    if (clientHandler.getListeners() != null
                            && !clientHandler.getListeners().contains(listener)) {
                        clientHandler.addListener(listener);
                        Logger.i("ServicesDiscovery", "Adding Listener for Service Name:" + serviceName + ":" + listener);
                    } else {
                        Logger.i("ServicesDiscovery", "Duplicate ********** Listener for Service Name:" + serviceName);
                    }
                }

            } else {
                // Reached when the service was removed, by teardown or clearServices, between
                // addService and this call.
                Logger.i("ServicesDiscovery", "Discovered Service no more available " + serviceName);
            }
        }

    }

    private void setState(ServiceDiscoveryState state) {
        this.state = state;
    }

    public void setStatusListener(ServiceStatusListener serviceStatusListener) {
        this.statusListener = serviceStatusListener;

    }

    /**
     * Replaces any earlier listener under the same name, and a null listener is rejected with a
     * log only. Registering a listener does not connect by itself: connection happens on the next
     * addService for that name.
     */
    public void addListener(String serviceName, ServiceListener serviceListener) {
        if (serviceListeners != null) {
            if (serviceListener != null) {
                serviceListeners.put(serviceName, serviceListener);
            } else {
                Logger.e("ServicesDiscovery",
                        "Adding Listener to NSD failed Empty Listener");
            }
        } else {
            Logger.e("ServicesDiscovery",
                    "Adding Listener to NSD failed .Listner Map Empty");
        }

    }

    @TargetApi(16)
    public void retryConnect(String accessPointName) {
        Logger.i("ServicesDiscovery", " Retrying to connect " + accessPointName);
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(accessPointName);
        addService(serviceInfo);
    }

    @TargetApi(16)
    public void toggleDiscovery() {
        Logger.i("ServicesDiscovery", "In discover Services***");
        synchronized (discoveryLock) {
            try {
                if (getState().equals(ServiceDiscoveryState.DISCOVERY_STOPPED)) {
                    Logger.i("ServicesDiscovery", "Starting Discovery.. ***");
                    nsdManager.discoverServices("_http._tcp", NsdManager.PROTOCOL_DNS_SD,
                            discoveryListener);
                    setState(ServiceDiscoveryState.DISCOVERY_PENDING);
                    restartDiscovery = false;
                } else {
                    Logger.i("ServicesDiscovery", "Call Stop Discovery***");
                    stopDiscovery();
                    restartDiscovery = true;
                }
            } catch (Exception e) {
                Logger.e("ServicesDiscovery",
                        "Discover Services failed "
                                + Log.getStackTraceString(e));
                Logger.e("ServicesDiscovery", "Reason " + e.getMessage());
            }

        }

    }

    @TargetApi(16)
    public void addService(NsdServiceInfo service) {
        Logger.i("ServicesDiscovery", "Adding Service::  " + service.getServiceName());
        if (resolvedServices != null && resolvedServices.get(service.getServiceName()) != null
                && clientHandlers.get(service.getServiceName()) != null) {
            Logger.d("ServicesDiscovery", "Service Already Resolved");
            return;
        }

        // With static ports the service is reached at the Wi-Fi gateway on its known port
        if (FeatureFlags.useStaticPorts) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String ip = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
                Logger.d("ServicesDiscovery", "*** DHCP address is***" + ip);
                service.setHost(InetAddress.getByName(ip));
                // A name missing from knownPorts keeps whatever port the entry already had, and is
                // still stored below.
                if (knownPorts.containsKey(service.getServiceName())) {
                    service.setPort(knownPorts.get(service.getServiceName()));
                } else {
                    Logger.e("ServicesDiscovery", "Unknown service . SKIPPING it....!!! " + service.getServiceName());
                }
            } catch (Exception e) {
                Logger.d("ServicesDiscovery", "Exception in onServiceResolved");
            }
        }
        // Stored even if the static-port lookup failed, so a later listener registration can
        // connect to it through a later addService.
        resolvedServices.put(service.getServiceName(), service);

        ServiceListener serviceListener = getListener(service.getServiceName());
        if (serviceListener != null) {
            connectToService(service.getServiceName(), serviceListener);
        }

    }

    /**
     * Also called by stopDiscovery under discoveryLock. Resolved entries are dropped first, so
     * teardown-driven reconnects find nothing to reuse until discovery reports the services again.
     */
    void clearServices() {
        if (resolvedServices != null) {
            resolvedServices.clear();
        }

        @SuppressWarnings("unchecked")
        HashMap<String, ClientHandler> clientHandlCopy = (HashMap<String, ClientHandler>) clientHandlers.clone();
        if (clientHandlCopy != null) {
            Iterator<Map.Entry<String, ClientHandler>>  iterator = clientHandlCopy.entrySet().iterator();
            while (iterator.hasNext()) {
                Logger.i("ServicesDiscovery", "Clearing down stale Client Socket Handlers ");
                Map.Entry<String, ClientHandler> next = iterator.next();
                String key = next.getKey();
                ClientHandler ch = next.getValue();
                ch.disconnect();
                ch.close(key);
            }
            // The live map is emptied after every handler in the copy has been disconnected and
            // closed.
            clientHandlers.clear();
        }
    }

    /**
     * A single background thread that drains requestQueue and writes each request to its service's
     * connection. Requests are sent one at a time, in the order they were enqueued.
     */
    private class RequestDispatcher extends Thread {

        /**
         * volatile so that a value written by another thread is seen by the loop, which checks it
         * before each take and after an interrupt.
         */
        private volatile boolean quit = false;
        /**
         * Ordering ids for the queue, starting at 1 for each dispatcher. They are separate from
         * the request_id returned by sendCommand.
         */
        private AtomicInteger idCounter = new AtomicInteger();
        private final PriorityBlockingQueue<ServiceRequest> requestQueue = new PriorityBlockingQueue<ServiceRequest>();

        public RequestDispatcher(Context context) {
            // Assigns the given context to the enclosing manager's context field.
            ServiceDiscoveryManager.this.context = context;
        }

        /**
         * Stamps the request with the next ordering id before queueing, because compareTo reads
         * that id.
         */
        void enqueue(ServiceRequest serviceRequest) {
            if (!quit) {
                serviceRequest.setRequestId(nextId());
                requestQueue.add(serviceRequest);
            }
        }

        /**
         * take blocks until a request arrives. An interrupt either ends the thread, when quit is
         * set, or resumes waiting.
         */
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                if (quit) {
                    release();
                    return;
                }
                ServiceRequest serviceRequest = null;
                try {
                    serviceRequest = requestQueue.take();
                } catch (InterruptedException e) {
                    if (quit) {
                        release();
                        return;
                    } else {
                        continue;
                    }

                }
                try {
                    // The handler is looked up at send time, not at enqueue time. A request for a
                    // service with no handler yet, or with one already torn down, is logged and
                    // dropped.
                    ClientHandler handler = clientHandlers
                            .get(serviceRequest.serviceName);
                    if (handler != null) {
                        ClientConnection connHandler = handler.getConnection();
                        // Envelope fields: device_id from the provider, SERVICE_NAME, and
                        // COMMAND_NAME holding the caller's JSON, which already carries
                        // request_id. Example: a command sent to a service goes out as one UTF-8
                        // JSON object with those three keys.
                        JSONObject sendJson = new JSONObject();
                        byte[] output = null;
                        try {
                            sendJson.put("device_id", deviceIdSource.getDeviceId());
                            sendJson.put("SERVICE_NAME",
                                    serviceRequest.serviceName);
                            sendJson.put("COMMAND_NAME", serviceRequest.command);
                            // Logging here and below is skipped for the one service name checked
                            // in the condition.
                            if (serviceRequest.serviceName !=null && !serviceRequest.serviceName.equals("OlaPulseService")) {
                                Logger.d("ServicesDiscovery", "Command JSON "+ serviceRequest.command);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            output = sendJson.toString().getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A handler whose connection is not yet established yields null here, and
                        // the request is dropped.
                        if (connHandler != null) {
                            if (serviceRequest.serviceName !=null && !serviceRequest.serviceName.equals("OlaPulseService")) {
                                Logger.d("ServicesDiscovery", "Application Sending Command over NSD");
                            }
                            connHandler.send(output);
                        } else {
                            if (serviceRequest.serviceName !=null && !serviceRequest.serviceName.equals("OlaPulseService")) {
                                Logger.e("ServicesDiscovery", "No associated handler to send message");
                            }
                        }
                    } else {
                        if (serviceRequest.serviceName != null && !serviceRequest.serviceName
                                .equals("OlaPulseService")) {
                            Logger.e("ServicesDiscovery", "No associated Client handler to send mesage " + serviceRequest.serviceName);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void release() {

        }

        int nextId() {
            return idCounter.incrementAndGet();
        }

    }

    /**
     * Returns the request_id written into the command, starting at 0 and rising by one per call.
     * synchronized keeps the id assignment and the dispatcher restart atomic across callers.
     * Example: three calls return 0, 1 and 2, and the dispatcher gives them ordering ids 1, 2 and
     * 3.
     */
    public synchronized int sendCommand(String serviceName,
            JSONObject serviceCommand, int i) {
        int requestId = requestCounter.getAndIncrement();
        try {
            serviceCommand.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A dispatcher that is no longer running is replaced with a fresh thread, which has a new
        // empty queue and ordering ids starting again from 1.
        if (dispatcher == null || !dispatcher.isAlive()) {
            dispatcher = new RequestDispatcher(context);
            dispatcher.start();
        }
        dispatcher.enqueue(new ServiceRequest(
                serviceName, serviceCommand, i));
        return requestId;

    }

    /**
     * Caller-visible request ids. getAndIncrement means the first id handed out is 0.
     */
    private AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Queue entry ordered by the dispatcher-assigned requestId. The id must be set through
     * setRequestId before the entry is compared.
     */
    private class ServiceRequest implements Serializable, Comparable<ServiceRequest> {
        String serviceName;
        JSONObject command;

        ServiceRequest(String serviceName, JSONObject command, int requestId) {
            this.serviceName = serviceName;
            this.command = command;
        }

        private Integer requestId;

        private static final long serialVersionUID = 1L;

        @Override
        public int compareTo(ServiceRequest other) {
            return this.requestId.intValue() - other.requestId.intValue();
        }

        public void setRequestId(Integer requestId2) {
            this.requestId = requestId2;
        }

    }

}
