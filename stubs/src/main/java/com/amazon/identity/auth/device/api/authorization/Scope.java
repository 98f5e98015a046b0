// Stand-in for Scope of Login with Amazon: a named permission a sign-in asks for.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
