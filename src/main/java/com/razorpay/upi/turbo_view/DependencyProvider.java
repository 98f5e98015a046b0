package com.razorpay.upi.turbo_view;

import com.razorpay.upi.RazorpayUpi;

/**
 * Gives the bank screens the SDK objects they share: the TurboSingleton, created on first use,
 * with the RazorpayUpi instance the bank callbacks call.
 */
public final class DependencyProvider {

    private DependencyProvider() {
    }

    public static TurboSingleton getDependencies() {
        synchronized (TurboSingleton.class) {
            if (TurboSingleton.instance == null) {
                TurboSingleton.instance = new TurboSingleton();
            }
            TurboSingleton.upi = RazorpayUpi.getInstance();
            return TurboSingleton.instance;
        }
    }
}
