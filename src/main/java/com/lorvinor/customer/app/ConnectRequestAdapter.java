/*
 * Adapts the NetworkService interface onto the app's DataManager, so the networking module can
 * send requests, cancel them and handle push acknowledgements without knowing app classes. One
 * shared instance holds the DataManager passed on the first getInstance call. Server requests are
 * not sent at once: each is queued behind an auth refresh check and then given to DataManager.
 * Push retry settings come from DataManager and from the live booking configuration.
 */
package com.lorvinor.customer.app;

import android.content.Context;

import com.lorvinor.customer.connect.ConnectUrls;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.networkinterface.NetworkService;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import yoda.auth.AuthValidityFilterService;
import yoda.rearch.core.BookingRepository;

/**
 * Implements NetworkService interface methods
 * To connect customer_app data manager to interface implementer methods
 */
public class ConnectRequestAdapter implements NetworkService {
    private DataManager dataManager;
    private static ConnectRequestAdapter instance;

    private ConnectRequestAdapter(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Later calls return the first instance and ignore their argument, so the DataManager from the
     * first call stays in use.
     */
    public static synchronized ConnectRequestAdapter getInstance(DataManager dataManager) {
        if (instance == null) {
            instance = new ConnectRequestAdapter(dataManager);
        }
        return instance;
    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallback> callback, final String url, final String requestTag, final byte[] data, final String authKey) {
        // The shorter overload sends the request as not prioritized.
        createServerRequest(callback, url, requestTag, data, authKey, false);
    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallback> callback, final String url, final String requestTag, final byte[] data, final String authKey, boolean isEventPrioritized) {
        // The request runs only when the auth filter releases the "connectEventsSync" action, so a
        // request made while auth is refreshing is delayed until the refresh finishes.
        AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("connectEventsSync", () -> {
            dataManager.makeNetworkRequest(url, requestTag, data, authKey, isEventPrioritized, callback);
            // The callback has to return Kotlin's Unit because it is a Kotlin function type.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void cancelRequest(String url) {
        dataManager.cancelRequest(url);
    }

    @Override
    public void notifyPushStatus(PushStatusModel pushStatusModel) {
        Context context = OlaApp.appContext;
        // Uses the app-wide context, since this callback has no context of its own; the status
        // value is the log message and the status info its extras.
        WatsonLogger.logMessageWithExtras(context,pushStatusModel.getStatus().getValue(),pushStatusModel.getStatusInfo());
    }

    @Override
    public String getPushAcknowledgeURL() {
        return (String) ConnectUrls.getUrls().get("connect_push_ack");
    }

    @Override
    public int getPushAckRetryCount() {
        return dataManager.getBadgeCount();
    }

    @Override
    public void setPushAckRetryCount(int retryCount) {
        dataManager.setPushAckRetryCount(retryCount);
    }

    @Override
    public int getConfigPushAckRetryCount() {
        // Default of 2 tries, used while no configuration is loaded or it has no value; a loaded
        // configuration with pushAckRetryCount 5 returns 5.
        Integer configPushAckRetryCount = 2;
        ConfigurationResponse configurationResponse = (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        if((configurationResponse != null) && (configurationResponse.pushAckRetryCount != null))
            configPushAckRetryCount = configurationResponse.pushAckRetryCount;
        return configPushAckRetryCount;
    }

    @Override
    public void getInAppImage(WeakReference<NetworkResultCallback> callback, int width, int height, String url, String savedPath) {
        dataManager.getInAppImage(callback, height, width, url, savedPath);
    }
}
