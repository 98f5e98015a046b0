// Stand-in for AssistActionBuilder of Firebase App Indexing: builds the action that reports how an
// assistant app action ended.
package com.google.firebase.appindexing.builders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.appindexing.Action;

public final class AssistActionBuilder {

    private String actionToken;
    private String actionStatus = Action.Builder.STATUS_TYPE_COMPLETED;

    public AssistActionBuilder() {
    }

    @NonNull
    public AssistActionBuilder setActionToken(@NonNull String actionToken) {
        this.actionToken = actionToken;
        return this;
    }

    @NonNull
    public AssistActionBuilder setActionStatus(@NonNull String actionStatus) {
        this.actionStatus = actionStatus;
        return this;
    }

    @NonNull
    public Action build() {
        if (actionToken == null) {
            throw new IllegalStateException("setActionToken is required before calling build().");
        }
        String token = actionToken;
        String status = actionStatus;
        return new Action() {
            @NonNull
            @Override
            public String getActionType() {
                return Action.Builder.ASSIST_ACTION;
            }

            @Nullable
            @Override
            public String getActionToken() {
                return token;
            }

            @Nullable
            @Override
            public String getActionStatus() {
                return status;
            }
        };
    }
}
