/*
 * Adapts DataManager to the NetworkService interface. A single shared instance is created lazily.
 * The five-argument request is handed to AuthValidityFilterService under the key
 * "ConnectNotification" and reaches DataManager only when that service runs the lambda.
 * Cancellation goes straight to DataManager.
 */
package com.lorvinor.customer.upi;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.networkinterface.NetworkService;
import com.lorvinor.networkinterface.model.PushStatusModel;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import yoda.auth.AuthValidityFilterService;

public class UpiNetworkHandler implements NetworkService {
    private DataManager dataManager;
    private static UpiNetworkHandler instance = null;

    private UpiNetworkHandler(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls return it and
     * ignore their dataManager argument.
     */
    public static synchronized UpiNetworkHandler getInstance(DataManager dataManager) {
        if (instance == null)
            instance = new UpiNetworkHandler(dataManager);
        return instance;
    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallback> weakReference, String url, String method, byte[] bytes, String s) {
        AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("ConnectNotification", () -> {
            dataManager.createServerRequest(weakReference, url, method, bytes, s);
            // A Java lambda for a Kotlin function returning Unit must return Unit.INSTANCE
            // explicitly.
            return Unit.INSTANCE;
        });
    }

    @Override
    public void createServerRequest(WeakReference<NetworkCallback> weakReference, String s, String s1, byte[] bytes, String s2, boolean b) {

    }

    @Override
    public void cancelRequest(String s) {

        dataManager.cancelRequest(s);
    }

    @Override
    public void notifyPushStatus(PushStatusModel pushStatusModel) {

    }

    @Override
    public void getInAppImage(WeakReference<NetworkResultCallback> weakReference, int i, int i1, String s, String s1) {

    }

}
