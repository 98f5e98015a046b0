package com.lorvinor.customer.network;

import androidx.annotation.NonNull;

import com.lorvinor.customer.auth.impl.AuthManagerImpl;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands every 401 and 422 reply to the auth manager, which refreshes the session or signs the
 * user out as the reply's code says. The reply itself goes on to the caller unchanged.
 */
public class TokenInterceptor implements Interceptor {

    /** Enough for the server's error message; the body itself stays readable for the caller. */
    private static final long MAX_PEEK_BYTES = 64 * 1024;

    private final AuthManagerImpl authManager;

    public TokenInterceptor(AuthManagerImpl authManager) {
        this.authManager = authManager;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int code = response.code();
        if ((code == 401 || code == 422) && authManager != null) {
            ResponseBody peeked = response.peekBody(MAX_PEEK_BYTES);
            authManager.handleRawNetworkError(peeked.bytes(), code);
        }
        return response;
    }
}
