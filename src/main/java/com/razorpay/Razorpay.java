package com.razorpay;

import android.app.Activity;

/** The merchant's entry to the custom checkout, made with its API key. */
public class Razorpay extends BaseRazorpay {
    public Razorpay(Activity activity, String apiKey) {
        super(activity, apiKey);
    }
}
