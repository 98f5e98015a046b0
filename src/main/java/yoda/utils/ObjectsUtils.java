/*
 * Collects null, empty and equality checks, many of them aliases that share a body under different
 * names. Text checks go through TextUtils.isEmpty, so null and "" count as empty but whitespace
 * does not; isNotBlank is the one check that trims. Collection, map and array checks treat null as
 * empty. Overloads that take Object route through holdsValue, which picks the text, collection,
 * map or array rule by runtime type and treats any other non-null value as present. Java picks an
 * overload by the argument's declared type, so a value typed as Object still gets the right rule,
 * just through holdsValue.
 */
package yoda.utils;

import android.location.Location;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ObjectsUtils {

    public static boolean isNonNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Because there are both String and CharSequence overloads, a String argument binds here; both
     * give the same result.
     */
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
     * Objects.equals treats two nulls as equal, so isNotEqual(null, null) is false.
     */
    public static boolean isNotEqual(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    /**
     * True for a non-null value that holds something: a non-empty text, collection, map or array;
     * any other non-null value counts as present.
     */
    private static boolean holdsValue(Object value) {
        if (value == null) {
            return false;
        }
        // Length is checked without trimming, so " " holds a value.
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        // Reflection covers primitive arrays too, so an empty int[] counts as empty.
        if (value.getClass().isArray()) {
            return Array.getLength(value) > 0;
        }
        // Numbers, booleans and other objects are present whenever they are non-null, so Integer 0
        // and Boolean.FALSE both count as values.
        return true;
    }

    public static <T> boolean isNotNull(T object) {
        return object != null;
    }

    public static boolean nonNull(Object object) {
        return object != null;
    }

    public static boolean b(Object object) {
        return object != null;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Chosen only when no more specific overload matches the argument's declared type; a List
     * declared as Object still gets the collection rule through holdsValue.
     */
    public static boolean isNotEmpty(Object value) {
        return holdsValue(value);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Null, "", an empty collection, an empty map and an empty array all count as empty here.
     */
    public static boolean isEmpty(Object value) {
        return !holdsValue(value);
    }

    public static boolean a(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNullOrEmpty(Object value) {
        return !holdsValue(value);
    }

    public static boolean c(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean hasText(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean notEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean notEmpty(Object value) {
        return holdsValue(value);
    }

    public static boolean isNonEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNonEmpty(Object value) {
        return holdsValue(value);
    }

    public static boolean isNotEmptyString(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNonEmptyString(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isNotEmptyText(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isValidString(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Blank text (null, empty or only whitespace) fails.
     */
    public static boolean isNotBlank(CharSequence text) {
        // Example: "  " trims to length 0 and fails, while " a " passes.
        return text != null && text.toString().trim().length() > 0;
    }

    public static boolean hasValue(Object value) {
        return holdsValue(value);
    }

    public static boolean hasValues(Object value) {
        return holdsValue(value);
    }

    public static boolean isPresent(Object value) {
        return holdsValue(value);
    }

    public static boolean isValid(Object value) {
        return holdsValue(value);
    }

    public static boolean isNotEmptyList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNonEmptyList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmptyCollection(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean hasElements(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean d(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean hasItems(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * An argument declared as a Collection binds to the overload above; this one serves other
     * declared types, such as maps, arrays and text.
     */
    public static boolean hasItems(Object value) {
        return holdsValue(value);
    }

    public static boolean e(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean hasEntries(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNonEmptyMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNonEmptyArray(Object[] array) {
        return array != null && array.length > 0;
    }

    /**
     * A null Boolean counts as false.
     */
    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean differs(Object a, Object b) {
        return !Objects.equals(a, b);
    }

    /**
     * A location counts when it is present and not at 0,0, the value an unset fix carries.
     */
    public static boolean isValidLocation(Location location) {
        // Only the exact point 0,0 is rejected; a location with just one coordinate at zero still
        // passes.
        return location != null && (location.getLatitude() != 0.0d || location.getLongitude() != 0.0d);
    }
}
