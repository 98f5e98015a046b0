// Stand-in for CookieJarContainer of React Native: a cookie jar whose backing jar can be swapped.
package com.facebook.react.modules.network;

import androidx.annotation.NonNull;

import okhttp3.CookieJar;

public interface CookieJarContainer extends CookieJar {

    void setCookieJar(@NonNull CookieJar cookieJar);

    void removeCookieJar();
}
