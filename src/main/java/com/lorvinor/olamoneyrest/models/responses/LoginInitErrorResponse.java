/*
 * Extends the error reply with a freeze time held as a long.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class LoginInitErrorResponse extends ErrorResponse {
    public long freezeTime;

}
