/*
 * Returns the first argument when it is not null, else the second; throws NullPointerException
 * when both are null.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import java.util.Objects;

public final class ObjectUtils {
    public static Object firstNonNull(Object value, Object defaultObj) {
        return value != null ? value : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
