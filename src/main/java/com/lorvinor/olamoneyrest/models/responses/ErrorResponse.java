/*
 * Holds error details and is Serializable so it can be passed whole; the constructors set only the
 * message, or errorCode, message and status.
 */
package com.lorvinor.olamoneyrest.models.responses;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    public String status;
    public String message;
    public String header;
    public String errorCode;

    public ErrorResponse() {

    }

    public ErrorResponse(String msg) {
        this.message = msg;
    }

    /**
     * Argument order is code, message, status, which differs from the field declaration order.
     */
    public ErrorResponse(String err, String msg, String st) {
        this.errorCode = err;
        this.message = msg;
        this.status = st;
    }
}
