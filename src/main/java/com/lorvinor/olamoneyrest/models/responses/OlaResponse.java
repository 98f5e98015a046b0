/*
 * Generic result wrapper with an int status, a message, an int named which, and an untyped Object
 * payload that callers must cast.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class OlaResponse {
    public int status;
    public String message;
    public int which;
    public Object data;

    public OlaResponse(int status, String message, int which, Object data) {
        this.status = status;
        this.message = message;
        this.which = which;
        this.data = data;
    }
}
