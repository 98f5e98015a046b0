// Stand-in for ReactCookieJarContainer of React Native: passes cookies to the jar it holds, if any.
package com.facebook.react.modules.network;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJarContainer {

    private CookieJar cookieJar;

    @Override
    public void setCookieJar(@NonNull CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    @Override
    public void removeCookieJar() {
        cookieJar = null;
    }

    @Override
    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        if (cookieJar != null) {
            cookieJar.saveFromResponse(url, cookies);
        }
    }

    @NonNull
    @Override
    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
        return cookieJar == null ? Collections.emptyList() : cookieJar.loadForRequest(url);
    }
}
