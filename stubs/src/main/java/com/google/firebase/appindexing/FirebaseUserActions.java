// Stand-in for FirebaseUserActions of Firebase App Indexing. Actions are reported to Google through
// the Play services app, which the JVM host lacks: they are checked and then dropped.
package com.google.firebase.appindexing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions() {
    };

    @NonNull
    public static FirebaseUserActions getInstance(@NonNull Context context) {
        return INSTANCE;
    }

    @NonNull
    public Task<Void> start(@NonNull Action action) {
        return check(action);
    }

    @NonNull
    public Task<Void> end(@NonNull Action action) {
        return check(action);
    }

    private static Task<Void> check(Action action) {
        if (action == null) {
            return Tasks.forException(new IllegalArgumentException("Action must not be null"));
        }
        return Tasks.forResult(null);
    }
}
