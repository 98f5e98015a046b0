/*
 * Returns prefix followed by value's string form; a null value appends the text null.
 */
package com.razorpay.upi.turbo_view;

public final class StringConcat {

    public static String concat(String prefix, Object value) {
        return new StringBuilder(prefix).append(value).toString();
    }
}
