/*
 * Final class with no members, so it can't be subclassed and carries no state or behaviour.
 */
package yoda.utils;

public final class Placeholder {
}
