/*
 * Copies an array into an exactly sized list and wraps it read-only, so later changes to the array
 * do not reach it. A null element throws NullPointerException.
 */
package com.lorvinor.customer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableListUtil {

    public static <T> List<T> toUnmodifiableList(T[] array) {
        ArrayList<T> listWithDefaultCapacity = new ArrayList<>(array.length);
        for (T t : (T[]) array) {
            Objects.requireNonNull(t);
            listWithDefaultCapacity.add(t);
        }
        return Collections.unmodifiableList(listWithDefaultCapacity);
    }
}
