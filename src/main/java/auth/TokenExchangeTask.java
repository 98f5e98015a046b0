/*
 * Exchanges the authorization code from a finished authorization response for tokens and reports
 * the result to an AuthorizationListener. The constructor stores the response bundle, the caller's
 * options, the package name, the TokenVendor and the listener. run() checks the bundle, refuses to
 * run on the main thread, reads the code, redirect URI and scopes from the bundle, looks up
 * AppInfo for the package and asks the vendor for tokens. Apart from the main-thread check, which
 * throws, each failure that run() checks for is reported through onError, and a successful
 * exchange is reported through onSuccess.
 */
package auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.authorization.AuthorizationHelper;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.device.endpoint.TokenVendor;

import java.io.IOException;
import java.util.Arrays;

public final class TokenExchangeTask implements Runnable {
    public final Context context;
    public final Bundle responseBundle;
    public final boolean includeResponseUrl;
    public final Bundle options;
    public final AuthorizationListener listener;
    public final String codeVerifier;
    public final TokenVendor tokenVendor;
    public final AppIdentifier appIdentifier;
    public final String packageName;
    public final String authorizationCode;
    public final AuthorizationHelper authorizationHelper;

    /**
     * codeVerifier and includeResponseUrl are not taken as arguments. This constructor fixes them
     * to null and false, so the vendor receives a null verifier.
     */
    public TokenExchangeTask(Context context, Bundle responseBundle, Bundle options, AppIdentifier appIdentifier, AuthorizationHelper authorizationHelper, AuthorizationListener listener, TokenVendor tokenVendor, String packageName, String authorizationCode) {
        this.authorizationHelper = authorizationHelper;
        this.responseBundle = responseBundle;
        this.context = context;
        this.packageName = packageName;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = null;
        this.tokenVendor = tokenVendor;
        this.appIdentifier = appIdentifier;
        this.includeResponseUrl = false;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A null bundle is reported as a server-response error before anything else runs,
        // including the thread check.
        if (this.responseBundle != null) {
            Context context = this.context;
            String packageName = this.packageName;
            String authorizationCode = this.authorizationCode;
            String codeVerifier = this.codeVerifier;
            TokenVendor tokenVendor = this.tokenVendor;
            boolean includeResponseUrl = this.includeResponseUrl;
            Bundle options = this.options;
            AuthorizationListener listener = this.listener;

            // The token exchange performs network calls and must not block the main thread
            if ((Looper.getMainLooper() != null && Looper.getMainLooper() == Looper.myLooper())) {
                // The exception propagates out of run() and is not passed to the listener, so a
                // caller on the main thread sees it directly.
                throw new IllegalStateException("authorize started on main thread");
            } else {
                String code = this.responseBundle.getString("code");
                // TextUtils.isEmpty treats a missing code and an empty code the same way, and both
                // are reported as an empty response.
                if (!TextUtils.isEmpty(code)) {
                    String clientId = this.responseBundle.getString("clientId");
                    String redirectUri = this.responseBundle.getString("redirectUri");
                    String[] scopes = this.responseBundle.getStringArray("scope");
                    String responseUrl = this.responseBundle.getString("responseUrl");
                    Arrays.toString(scopes);
                    AppInfo appInfo = AppIdentifier.getAppInfo(packageName, context);
                    if (appInfo != null) {
                        try {
                            // The code read from the bundle and the authorizationCode given to the
                            // constructor are both passed to the vendor, together with the
                            // redirect URI, the scopes, the AppInfo and the caller's options.
                            Bundle authToken = tokenVendor.getAuthzTokens(code, authorizationCode, redirectUri, scopes, codeVerifier, context, appInfo, options);
                            if (includeResponseUrl) {
                                authToken.putString("responseUrl", responseUrl);
                            }
                            listener.onSuccess(authToken);
                        } catch (IOException e) {
                            // I/O failures are wrapped as ERROR_IO with the cause kept, while an
                            // AuthError from the vendor goes to the listener unchanged.
                            listener.onError(new AuthError("Failed to exchange code for token", e, AuthError.ERROR_TYPE.ERROR_IO));
                        } catch (AuthError authError) {
                            authError.getMessage();
                            listener.onError(authError);
                        }
                    } else {
                        listener.onError(new AuthError("Unable to extract AppInfo", AuthError.ERROR_TYPE.ERROR_UNKNOWN));
                    }
                } else {
                    listener.onError(new AuthError("Response bundle from Authorization was empty", AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE));
                }

            }
        } else {
            this.listener.onError(new AuthError("Response bundle from Authorization was null", AuthError.ERROR_TYPE.ERROR_SERVER_REPSONSE));
        }
    }
}
