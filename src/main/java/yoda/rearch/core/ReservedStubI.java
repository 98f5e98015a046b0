/*
 * Declares an empty final class with no members or behaviour.
 */
package yoda.rearch.core;

public final class ReservedStubI {
}
