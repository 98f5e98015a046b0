// Stand-in for AuthError of Login with Amazon: why a sign-in step failed, with its error type.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public enum ERROR_TYPE {
        ERROR_UNKNOWN, ERROR_IO, ERROR_JSON, ERROR_SERVER_REPSONSE, ERROR_ACCESS_DENIED, ERROR_BAD_PARAM,
        ERROR_BAD_API_PARAM, ERROR_INVALID_API, ERROR_AUTHORIZATION_FAILED, ERROR_THREAD, ERROR_NON_HTTPS_URL,
        ERROR_INVALID_TOKEN, ERROR_MISSING_TOKEN_FOR_REQUIRED_SCOPES, ERROR_MISSING_CODE_CHALLENGE
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    public AuthError(String message, Throwable cause, ERROR_TYPE type) {
        super(message, cause);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }

    @Override
    public String toString() {
        // Unlike Login with Amazon's AuthError, which prints its error category after cat=, this
        // stub prints the type there too.
        return "AuthError cat= " + type + " type=" + type + " - " + super.toString();
    }
}
