/*
 * Empty class that declares no fields, methods or constants.
 */
package yoda.utils;

public class PhraseKeyConstants {
}
