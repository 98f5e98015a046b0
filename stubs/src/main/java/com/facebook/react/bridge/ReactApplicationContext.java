// Stand-in for ReactApplicationContext of React Native: the ReactContext of the application.
package com.facebook.react.bridge;

import android.content.Context;

import androidx.annotation.NonNull;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(@NonNull Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
