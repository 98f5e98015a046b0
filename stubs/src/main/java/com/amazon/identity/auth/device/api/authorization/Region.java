// Stand-in for Region of Login with Amazon: which Amazon marketplace region signs the user in.
package com.amazon.identity.auth.device.api.authorization;

public enum Region {
    AUTO, NA, EU, FE
}
