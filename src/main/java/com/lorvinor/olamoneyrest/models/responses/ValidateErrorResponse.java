/*
 * Adds a count of remaining tries to the inherited error fields.
 */
package com.lorvinor.olamoneyrest.models.responses;

public class ValidateErrorResponse extends ErrorResponse {

    public int triesLeft;

}
