/*
 * Declares a final class with no members in the adapters package.
 */
package com.lorvinor.olamoneyrest.core.adapters;

public final class AdapterUtils {
}
