/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.lorvinor.customer.watson;

public final class WatsonLogFormat {
}
