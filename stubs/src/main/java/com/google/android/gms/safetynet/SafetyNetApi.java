// Stand-in for SafetyNetApi of Google Play services safetynet: the attestation answer type.
package com.google.android.gms.safetynet;

import androidx.annotation.Nullable;

public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(@Nullable String jwsResult) {
            this.jwsResult = jwsResult;
        }

        /** The signed attestation (a JWS in compact form), or null. */
        @Nullable
        public String getJwsResult() {
            return jwsResult;
        }
    }
}
