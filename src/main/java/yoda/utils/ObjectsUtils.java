package yoda.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectsUtils {

    public static boolean isNonNull(Object object) {
        return object != null;
    }

    /**
     * Null and zero-length strings count as empty; whitespace-only strings do not.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmptyList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotEmptyArray(Object[] array) {
        return array != null && array.length > 0;
    }

    /**
     * Two nulls count as equal, so this returns false for them and never throws on null.
     */
    public static boolean isNotEqual(Object a, Object b) {
        return !Objects.equals(a, b);
    }


}
