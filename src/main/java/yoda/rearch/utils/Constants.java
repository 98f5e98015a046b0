/*
 * Declares an empty public class with no constants or methods.
 */
package yoda.rearch.utils;

public class Constants {
}
