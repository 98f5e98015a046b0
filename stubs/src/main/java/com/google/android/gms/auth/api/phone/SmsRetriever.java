// Stand-in for SmsRetriever of Google Play services auth-api-phone: the broadcast names an SMS
// retriever uses, and its client.
package com.google.android.gms.auth.api.phone;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private SmsRetriever() {
    }

    @NonNull
    public static SmsRetrieverClient getClient(@NonNull Activity activity) {
        // This client's start calls only fail with API_NOT_CONNECTED, where the library's client
        // arms Play services to catch the SMS.
        return new SmsRetrieverClient(activity);
    }

    @NonNull
    public static SmsRetrieverClient getClient(@NonNull Context context) {
        return new SmsRetrieverClient(context);
    }
}
