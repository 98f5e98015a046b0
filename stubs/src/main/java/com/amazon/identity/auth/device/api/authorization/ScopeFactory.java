// Stand-in for ScopeFactory of Login with Amazon: makes scopes by name.
package com.amazon.identity.auth.device.api.authorization;

public final class ScopeFactory {

    private ScopeFactory() {
    }

    public static Scope scopeNamed(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("scope name must not be empty");
        }
        return new Scope() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
