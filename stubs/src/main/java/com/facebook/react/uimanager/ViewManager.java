// Stand-in for ViewManager of React Native: makes the native views JavaScript lays out.
package com.facebook.react.uimanager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

public abstract class ViewManager<T extends View, C> {

    @NonNull
    public abstract String getName();

    @NonNull
    protected abstract T createViewInstance(@NonNull Context reactContext);
}
