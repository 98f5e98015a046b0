/*
 * Holds one empty static method to call wherever a no-op is needed.
 */
package yoda.rearch.core;

public final class NoOpHelper {
    public static void noOp() {
    }
}
