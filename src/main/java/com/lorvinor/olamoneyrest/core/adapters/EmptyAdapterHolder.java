/*
 * Declares a final class with no members and no behavior.
 */
package com.lorvinor.olamoneyrest.core.adapters;

public final class EmptyAdapterHolder {
}
