/*
 * Reports whether the app holds a runtime permission: true only when ContextCompat's check returns
 * 0, the granted value.
 */
package com.garsatia.core.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ContextExtensionsKt {
    public static final boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == 0;
    }
}
