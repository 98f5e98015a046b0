package com.lorvinor.customer.utils;

import android.content.Context;

/** Application-level helpers bound to a context. */
public class ApplicationUtils {

    private final Context context;

    public ApplicationUtils(Context context) {
        this.context = context;
    }
}
