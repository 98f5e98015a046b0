// Stand-in for SafetyNetClient of Google Play services safetynet. Attestation is signed by Google's
// servers through the Play services app, which the JVM host lacks: every attest call fails with
// API_NOT_CONNECTED and no attestation is ever produced.
package com.google.android.gms.safetynet;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    @NonNull
    public Task<SafetyNetApi.AttestationResponse> attest(@NonNull byte[] nonce, @NonNull String apiKey) {
        if (nonce == null || nonce.length < 16) {
            return Tasks.forException(new IllegalArgumentException("Nonce must be at least 16 bytes long."));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "SafetyNet attestation needs Google Play services, which are not present.")));
    }
}
