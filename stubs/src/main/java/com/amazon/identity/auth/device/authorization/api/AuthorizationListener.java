// Stand-in for AuthorizationListener of Login with Amazon: the outcome of an authorization step.
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface AuthorizationListener {

    void onSuccess(Bundle response);

    void onError(AuthError error);

    void onCancel(Bundle cause);
}
