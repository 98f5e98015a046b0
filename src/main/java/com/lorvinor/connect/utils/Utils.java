/*
 * Null-safe emptiness checks: a string or list counts as non-empty only when it is non-null and
 * has at least one element or character.
 */
package com.lorvinor.connect.utils;

import android.text.TextUtils;

import java.util.List;

public class Utils {

    public static boolean isStringNotEmpty(String string) {

        return !TextUtils.isEmpty(string);
    }

    public static boolean isListNotEmpty(List<?> list) {

        return !(list == null || list.isEmpty());
    }
}
