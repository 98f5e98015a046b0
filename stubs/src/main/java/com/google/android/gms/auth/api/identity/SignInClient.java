// Stand-in for SignInClient of Google Play services auth. The phone number hint is picked in the
// Play services app, which the JVM host does not have, so no result ever carries a number: reading
// one fails with INTERNAL_ERROR, as the library fails on a result without it.
package com.google.android.gms.auth.api.identity;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SignInClient {

    /** The extra under which the hint picker's result carries the chosen number. */
    private static final String EXTRA_PHONE_NUMBER = "phone_number_hint_result";

    private final Context context;

    SignInClient(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public String getPhoneNumberFromIntent(@Nullable Intent data) throws ApiException {
        String number = data == null ? null : data.getStringExtra(EXTRA_PHONE_NUMBER);
        if (number == null || number.isEmpty()) {
            throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR));
        }
        return number;
    }
}
