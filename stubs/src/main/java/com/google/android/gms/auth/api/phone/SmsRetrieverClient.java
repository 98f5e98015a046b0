// Stand-in for SmsRetrieverClient of Google Play services auth-api-phone. Reading the incoming SMS
// is the Play services app's job, and the JVM host has none: starting the retriever fails with
// API_NOT_CONNECTED, so the code goes on with the OTP typed by hand.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient(@NonNull Context context) {
    }

    @NonNull
    public Task<Void> startSmsRetriever() {
        return unavailable();
    }

    @NonNull
    public Task<Void> startSmsUserConsent(@Nullable String senderPhoneNumber) {
        return unavailable();
    }

    private static Task<Void> unavailable() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "The SMS retriever needs Google Play services, which are not present.")));
    }
}
