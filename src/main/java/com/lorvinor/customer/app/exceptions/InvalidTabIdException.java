/*
 * Unchecked exception that adds no fields or constructors to RuntimeException.
 */
package com.lorvinor.customer.app.exceptions;

public class InvalidTabIdException extends RuntimeException {
}
