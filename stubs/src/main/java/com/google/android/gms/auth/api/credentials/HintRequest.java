// Stand-in for HintRequest of Google Play services auth: which identifiers a hint picker should
// offer.
package com.google.android.gms.auth.api.credentials;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class HintRequest {

    private final CredentialPickerConfig hintPickerConfig;
    private final boolean emailAddressIdentifierSupported;
    private final boolean phoneNumberIdentifierSupported;
    private final String[] accountTypes;
    private final boolean idTokenRequested;
    private final String serverClientId;
    private final String idTokenNonce;

    HintRequest(Builder builder) {
        hintPickerConfig = builder.hintPickerConfig;
        emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
        accountTypes = builder.accountTypes;
        idTokenRequested = builder.idTokenRequested;
        serverClientId = builder.serverClientId;
        idTokenNonce = builder.idTokenNonce;
    }

    @NonNull
    public CredentialPickerConfig getHintPickerConfig() {
        return hintPickerConfig;
    }

    public boolean isEmailAddressIdentifierSupported() {
        return emailAddressIdentifierSupported;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    @NonNull
    public String[] getAccountTypes() {
        return accountTypes;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    @Nullable
    public String getServerClientId() {
        return serverClientId;
    }

    @Nullable
    public String getIdTokenNonce() {
        return idTokenNonce;
    }

    public static final class Builder {
        private CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean emailAddressIdentifierSupported;
        private boolean phoneNumberIdentifierSupported;
        private String[] accountTypes = new String[0];
        private boolean idTokenRequested;
        private String serverClientId;
        private String idTokenNonce;

        @NonNull
        public Builder setHintPickerConfig(@NonNull CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        @NonNull
        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            emailAddressIdentifierSupported = supported;
            return this;
        }

        @NonNull
        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            phoneNumberIdentifierSupported = supported;
            return this;
        }

        @NonNull
        public Builder setAccountTypes(@NonNull String... accountTypes) {
            this.accountTypes = accountTypes == null ? new String[0] : accountTypes;
            return this;
        }

        @NonNull
        public Builder setIdTokenRequested(boolean idTokenRequested) {
            this.idTokenRequested = idTokenRequested;
            return this;
        }

        @NonNull
        public Builder setServerClientId(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        @NonNull
        public Builder setIdTokenNonce(@NonNull String idTokenNonce) {
            this.idTokenNonce = idTokenNonce;
            return this;
        }

        @NonNull
        public HintRequest build() {
            if (!emailAddressIdentifierSupported && !phoneNumberIdentifierSupported && accountTypes.length == 0) {
                throw new IllegalStateException("At least one authentication method must be specified");
            }
            return new HintRequest(this);
        }
    }
}
