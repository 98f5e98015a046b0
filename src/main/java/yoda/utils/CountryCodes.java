/*
 * Enumerates supported country codes; only GB is defined.
 */
package yoda.utils;

public enum CountryCodes {
    GB;
}
