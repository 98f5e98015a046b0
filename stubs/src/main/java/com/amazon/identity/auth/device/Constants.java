// Stand-in for Constants of Login with Amazon: the sign-in settings the Amazon Pay auth screen uses.
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.api.authorization.Region;

public final class Constants {

    private Constants() {
    }

    public static final class AuthConstants {
        /** The region signing the user in: chosen by the SDK from the device's locale. */
        public static final Region a = Region.AUTO;
        /** The sub-region whose sign-in page is shown apart (the Indian marketplace). */
        public static final String b = "IN";

        private AuthConstants() {
        }
    }
}
