// Stand-in for a resource holder of Login with Amazon (its short name): the layout of the sign-in screen.
package com.amazon.identity.auth.device.authorization;

import com.lorvinor.customer.R;

public final class b_2 {
    public static final int a = R.layout.lwa_auth_activity;

    private b_2() {
    }
}
