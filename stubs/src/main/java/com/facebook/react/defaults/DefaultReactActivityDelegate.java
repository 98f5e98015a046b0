// Stand-in for DefaultReactActivityDelegate of React Native: the delegate that can switch on the
// new renderer (Fabric), which the JVM host does not have.
package com.facebook.react.defaults;

import androidx.annotation.NonNull;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    private final boolean fabricEnabled;

    public DefaultReactActivityDelegate(@NonNull ReactActivity activity, @NonNull String mainComponentName,
                                        boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }

    @Override
    protected boolean isFabricEnabled() {
        return fabricEnabled;
    }
}
