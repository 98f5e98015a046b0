/*
 * Declares a public class with no fields or methods beyond the implicit default constructor.
 */
package com.lorvinor.annotations.validator;

public class NotEmptyValidator {
}
