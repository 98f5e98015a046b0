// Stand-in for CredentialsApi of Google Play services auth. The hint picker it opens belongs to the
// Play services app, which the JVM host lacks: its PendingIntent names the picker, nothing answers
// it, so no hint comes back and the user types the number or e-mail.
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

public interface CredentialsApi {

    int ACTIVITY_RESULT_ADD_ACCOUNT = 1000;
    int ACTIVITY_RESULT_OTHER_ACCOUNT = 1001;
    int ACTIVITY_RESULT_NO_HINTS_AVAILABLE = 1002;
    int CREDENTIAL_PICKER_REQUEST_CODE = 2000;

    @NonNull
    PendingIntent getHintPickerIntent(@NonNull GoogleApiClient client, @NonNull HintRequest request);

    final class Impl implements CredentialsApi {
        static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

        @NonNull
        @Override
        public PendingIntent getHintPickerIntent(@NonNull GoogleApiClient client, @NonNull HintRequest request) {
            return pickerIntent(client.getContext(), request);
        }

        @NonNull
        static PendingIntent pickerIntent(@NonNull Context context, @NonNull HintRequest request) {
            Intent intent = new Intent(ACTION_HINT_PICKER)
                    .putExtra("phone_number_supported", request.isPhoneNumberIdentifierSupported())
                    .putExtra("email_supported", request.isEmailAddressIdentifierSupported());
            return PendingIntent.getActivity(context, CREDENTIAL_PICKER_REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
    }
}
