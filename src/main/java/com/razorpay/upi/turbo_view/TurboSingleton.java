/*
 * Static holders: BanksResultCallback ignores results while instance is null and fetches popular
 * banks through upi.
 */
package com.razorpay.upi.turbo_view;

import android.annotation.SuppressLint;

import com.razorpay.upi.RazorpayUpi;

public final class TurboSingleton {

    public static volatile TurboSingleton instance = null;
    public static RazorpayUpi upi;

    @SuppressLint("RestrictedApi")
    public TurboSingleton() {
    }
}
