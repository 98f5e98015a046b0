// Stand-in for Credential of Google Play services auth: an identifier (phone number or e-mail) with
// the name and account details a picker returns, carried in a result intent under EXTRA_KEY.
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    private final String name;
    private final Uri profilePictureUri;
    private final String password;
    private final String accountType;
    private final String givenName;
    private final String familyName;

    Credential(String id, String name, Uri profilePictureUri, String password, String accountType,
               String givenName, String familyName) {
        // This stub throws IllegalArgumentException for a null identifier too, whereas Play
        // services throws NullPointerException for null and IllegalArgumentException only for an
        // empty or blank one.
        if (TextUtils.isEmpty(id == null ? null : id.trim())) {
            throw new IllegalArgumentException("credential identifier cannot be null or empty");
        }
        this.id = id.trim();
        // Only an empty name becomes null here, so a blank one such as " " is kept; Play services
        // also turns a whitespace-only name into null.
        this.name = TextUtils.isEmpty(name) ? null : name;
        this.profilePictureUri = profilePictureUri;
        this.password = password;
        this.accountType = accountType;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Uri getProfilePictureUri() {
        return profilePictureUri;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @Nullable
    public String getAccountType() {
        return accountType;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(profilePictureUri, flags);
        dest.writeString(password);
        dest.writeString(accountType);
        dest.writeString(givenName);
        dest.writeString(familyName);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString(), in.readParcelable(Uri.class.getClassLoader()),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    public static class Builder {
        private final String id;
        private String name;
        private Uri profilePictureUri;
        private String password;
        private String accountType;

        public Builder(@NonNull String id) {
            this.id = id;
        }

        @NonNull
        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        @NonNull
        public Builder setProfilePictureUri(@Nullable Uri profilePictureUri) {
            this.profilePictureUri = profilePictureUri;
            return this;
        }

        @NonNull
        public Builder setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        @NonNull
        public Builder setAccountType(@Nullable String accountType) {
            this.accountType = accountType;
            return this;
        }

        @NonNull
        public Credential build() {
            return new Credential(id, name, profilePictureUri, password, accountType, null, null);
        }
    }
}
