// Stand-in for AuthorizeRequest of Login with Amazon: the scopes, grant type and PKCE parameters of
// one sign-in.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AuthorizeRequest {

    public enum GrantType {
        ACCESS_TOKEN, AUTHORIZATION_CODE
    }

    private final RequestContext requestContext;
    private final List<Scope> scopes;
    private final GrantType grantType;
    private final boolean shouldReturnUserData;
    private final String codeChallenge;
    private final String codeChallengeMethod;
    private final String splitSignInSubRegion;

    private AuthorizeRequest(Builder builder) {
        requestContext = builder.requestContext;
        scopes = Collections.unmodifiableList(new ArrayList<>(builder.scopes));
        grantType = builder.grantType;
        shouldReturnUserData = builder.shouldReturnUserData;
        codeChallenge = builder.codeChallenge;
        codeChallengeMethod = builder.codeChallengeMethod;
        splitSignInSubRegion = builder.splitSignInSubRegion;
    }

    /** The sub-region whose sign-in page is shown apart, or null. */
    public String getSplitSignInSubRegion() {
        return splitSignInSubRegion;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public GrantType getGrantType() {
        return grantType;
    }

    public boolean shouldReturnUserData() {
        return shouldReturnUserData;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public static final class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();
        private GrantType grantType = GrantType.ACCESS_TOKEN;
        private boolean shouldReturnUserData = true;
        private String codeChallenge;
        private String codeChallengeMethod;
        private String splitSignInSubRegion;

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addScopes(Scope... scopes) {
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder forGrantType(GrantType grantType) {
            this.grantType = grantType;
            return this;
        }

        public Builder shouldReturnUserData(boolean shouldReturnUserData) {
            this.shouldReturnUserData = shouldReturnUserData;
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        public Builder splitSignInForSubRegion(String subRegion) {
            this.splitSignInSubRegion = subRegion;
            return this;
        }

        public AuthorizeRequest build() {
            if (scopes.isEmpty()) {
                throw new IllegalArgumentException("At least one scope is required");
            }
            if (grantType == GrantType.AUTHORIZATION_CODE && codeChallenge == null) {
                throw new IllegalArgumentException("An authorization code grant needs a code challenge");
            }
            return new AuthorizeRequest(this);
        }
    }
}
