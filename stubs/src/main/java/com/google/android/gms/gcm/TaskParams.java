// Stand-in for TaskParams of Google Play services gcm: the tag and extras of a scheduled task run.
package com.google.android.gms.gcm;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TaskParams {

    private final String tag;
    private final Bundle extras;

    public TaskParams(@NonNull String tag) {
        this(tag, null);
    }

    public TaskParams(@NonNull String tag, @Nullable Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    @Nullable
    public Bundle getExtras() {
        return extras;
    }
}
