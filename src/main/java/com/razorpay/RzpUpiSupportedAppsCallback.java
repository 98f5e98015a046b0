package com.razorpay;

import java.util.List;

/** Receives the installed apps that can pay a UPI link. */
public interface RzpUpiSupportedAppsCallback {
    void onReceiveUpiSupportedApps(List<ApplicationDetails> list);
}
