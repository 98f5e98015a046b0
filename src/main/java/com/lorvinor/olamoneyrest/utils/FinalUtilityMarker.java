/*
 * An empty final class with no members, so it cannot be subclassed.
 */
package com.lorvinor.olamoneyrest.utils;

public final class FinalUtilityMarker {
}
