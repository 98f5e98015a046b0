/*
 * Base NetworkCallback for UPI calls that keeps the payment params given at construction.
 * Subclasses read them through getUPIPaymentParams and override onSuccess and onFailure, which do
 * nothing here.
 */
package com.lorvinor.upi.rest.model;

import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.upi.core.UPIPaymentParams;

/**
 * Base ApiCallback class of UPI network calls
 */
public class UPINetworkCallback implements NetworkCallback {

    private UPIPaymentParams mUPIPaymentParams;

    protected UPINetworkCallback(UPIPaymentParams params) {
        mUPIPaymentParams = params;
    }

    protected UPIPaymentParams getUPIPaymentParams() {
        return mUPIPaymentParams;
    }

    @Override
    public void onSuccess(Object response, String cookies) {

    }

    @Override
    public void onFailure(Throwable throwable, String errorPayload) {

    }
}
