// Stand-in for AuthCancellation of Login with Amazon: why a sign-in ended without a result.
package com.amazon.identity.auth.device.api.authorization;

import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public final class AuthCancellation {

    public enum Cause {
        FAILED_AUTHENTICATION, SERVICE_DISCONNECTED, USER_CANCELLATION;

        static Cause fromCode(int code) {
            Cause[] all = values();
            return code >= 0 && code < all.length ? all[code] : FAILED_AUTHENTICATION;
        }
    }

    private final Cause cause;
    private final String description;

    public AuthCancellation(Bundle bundle) {
        this.cause = Cause.fromCode(bundle.getInt(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, 0));
        this.description = bundle.getString(AuthzConstants.BUNDLE_KEY.ON_CANCEL_DESCRIPTION.val);
    }

    public Cause getCause() {
        return cause;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AuthCancellation [cause=" + cause + ", description=" + description + "]";
    }
}
