/*
 * Declares ViewModelConstants, a final class with no fields or methods.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

public final class ViewModelConstants {
}
