package com.lorvinor.customer.start;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for SoLoader's start: Robolectric gives the application no native library directory, so SoLoader can't
 * set up its library sources there. The JVM host loads no native libraries; the start goes on as on a device where the
 * sources are set up.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
