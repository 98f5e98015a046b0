/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvinor.olamoneyrest.utils.wrapper;

public final class WrapperUtils {
}
