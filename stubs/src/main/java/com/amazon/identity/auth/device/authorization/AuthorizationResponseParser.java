// Stand-in for AuthorizationResponseParser of Login with Amazon: reads the redirect URI that ends a
// browser sign-in into a result bundle. An "access_denied" error becomes a cancellation (CAUSE_ID);
// any other error is thrown as an AuthError.
package com.amazon.identity.auth.device.authorization;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

public class AuthorizationResponseParser {

    public Bundle extractResultsBundle(String response, String[] scopes) throws AuthError {
        if (response == null || response.isEmpty()) {
            throw new AuthError("Response is empty", AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE);
        }
        Uri uri = Uri.parse(response);
        Bundle bundle = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        String error = uri.getQueryParameter("error");
        if (error != null) {
            if ("access_denied".equals(error)) {
                bundle.putInt(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, AuthCancellation.Cause.USER_CANCELLATION.ordinal());
                bundle.putString(AuthzConstants.BUNDLE_KEY.ON_CANCEL_DESCRIPTION.val, uri.getQueryParameter("error_description"));
                return bundle;
            }
            throw new AuthError("Error=" + error + " error_description=" + uri.getQueryParameter("error_description"),
                    AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE);
        }
        bundle.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, uri.getQueryParameter("code") != null);
        if (scopes != null) {
            bundle.putStringArray(AuthzConstants.BUNDLE_KEY.SCOPES.val, scopes);
        }
        return bundle;
    }
}
