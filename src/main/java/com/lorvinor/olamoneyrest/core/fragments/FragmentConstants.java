/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorvinor.olamoneyrest.core.fragments;

public final class FragmentConstants {
}
