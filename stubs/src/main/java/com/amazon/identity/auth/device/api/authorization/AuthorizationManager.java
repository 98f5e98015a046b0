// Stand-in for AuthorizationManager of Login with Amazon. Signing in goes to Amazon's servers, which
// the JVM host cannot reach: authorize answers the request's listener, on the main thread, with an
// ERROR_IO AuthError. The chosen region is kept.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;

public final class AuthorizationManager {

    private static volatile Region region = Region.AUTO;

    private AuthorizationManager() {
    }

    public static void setRegion(Context context, Region newRegion) {
        region = newRegion == null ? Region.AUTO : newRegion;
    }

    public static Region getRegion(Context context) {
        return region;
    }

    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.getRequestContext() == null ? null : request.getRequestContext().getListener();
        if (listener == null) {
            throw new IllegalStateException("No AuthorizeListener is registered on the request context");
        }
        AuthError error = new AuthError("Amazon sign-in service is not reachable", AuthError.ERROR_TYPE.ERROR_IO);
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(error));
    }
}
