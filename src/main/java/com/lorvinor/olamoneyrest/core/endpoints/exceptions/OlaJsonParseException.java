/*
 * Checked exception that wraps the underlying cause of a JSON parsing failure.
 */
package com.lorvinor.olamoneyrest.core.endpoints.exceptions;

public class OlaJsonParseException extends Exception {
    public OlaJsonParseException(Throwable throwable) {
        super(throwable);
    }
}
