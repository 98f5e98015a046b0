// Stand-in for CredentialPickerConfig of Google Play services auth: how the picker would look.
package com.google.android.gms.auth.api.credentials;

import androidx.annotation.NonNull;

public final class CredentialPickerConfig {

    private final boolean showAddAccountButton;
    private final boolean showCancelButton;
    private final int prompt;

    CredentialPickerConfig(Builder builder) {
        showAddAccountButton = builder.showAddAccountButton;
        showCancelButton = builder.showCancelButton;
        prompt = builder.prompt;
    }

    public boolean shouldShowAddAccountButton() {
        return showAddAccountButton;
    }

    public boolean shouldShowCancelButton() {
        return showCancelButton;
    }

    public static final class Prompt {
        public static final int CONTINUE = 1;
        public static final int SIGN_IN = 2;
        public static final int SIGN_UP = 3;

        private Prompt() {
        }
    }

    public static class Builder {
        private boolean showAddAccountButton;
        private boolean showCancelButton = true;
        private int prompt = Prompt.CONTINUE;

        @NonNull
        public Builder setShowAddAccountButton(boolean showAddAccountButton) {
            this.showAddAccountButton = showAddAccountButton;
            return this;
        }

        @NonNull
        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        @NonNull
        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        @NonNull
        public Builder setForNewAccount(boolean forNewAccount) {
            prompt = forNewAccount ? Prompt.SIGN_UP : Prompt.CONTINUE;
            return this;
        }

        @NonNull
        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(this);
        }
    }
}
