// Stand-in for FirebaseException of the Firebase SDK: the base of its checked errors.
package com.google.firebase;

import androidx.annotation.NonNull;

public class FirebaseException extends Exception {

    public FirebaseException(@NonNull String message) {
        super(message);
    }

    public FirebaseException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
