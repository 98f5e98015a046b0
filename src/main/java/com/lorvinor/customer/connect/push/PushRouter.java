/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvinor.customer.connect.push;

public final class PushRouter {
}
