// Stand-in for a resource holder of Login with Amazon (its short name): the text shown while signing in.
package com.amazon.identity.auth.device.authorization;

import com.lorvinor.customer.R;

public final class c_2 {
    public static final int a = R.string.lwa_auth_connecting;

    private c_2() {
    }
}
