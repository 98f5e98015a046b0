// Stand-in for a resource holder of Login with Amazon (its short name): view ids of the sign-in screen: the cancel row and the progress text.
package com.amazon.identity.auth.device.authorization;

import com.lorvinor.customer.R;

public final class a_2 {
    public static final int a = R.id.lwa_cancel_layout;
    public static final int b = R.id.lwa_progress_text;

    private a_2() {
    }
}
