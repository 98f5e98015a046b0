/*
 * Declares an empty final class with no members.
 */
package com.lorvinor.customer.insurance.utils;

public final class InsuranceUtils {
}
