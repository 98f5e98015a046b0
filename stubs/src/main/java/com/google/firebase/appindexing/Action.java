// Stand-in for Action of Firebase App Indexing: a user action (here, the outcome of an assistant app
// action) with its type, token and status.
package com.google.firebase.appindexing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Action {

    @NonNull
    String getActionType();

    @Nullable
    String getActionToken();

    @Nullable
    String getActionStatus();

    final class Builder {
        public static final String ASSIST_ACTION = "AssistAction";
        public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";
        public static final String STATUS_TYPE_FAILED = "http://schema.org/FailedActionStatus";
        public static final String STATUS_TYPE_ACTIVE = "http://schema.org/ActiveActionStatus";

        private Builder() {
        }
    }
}
