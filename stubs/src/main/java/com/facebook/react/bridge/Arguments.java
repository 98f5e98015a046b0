// Stand-in for Arguments of React Native: makes the maps native modules hand to JavaScript.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;

public class Arguments {

    private Arguments() {
    }

    @NonNull
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
