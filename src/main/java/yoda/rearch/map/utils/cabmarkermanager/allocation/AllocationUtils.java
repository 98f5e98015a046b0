/*
 * Empty final class with no members or behavior.
 */
package yoda.rearch.map.utils.cabmarkermanager.allocation;

public final class AllocationUtils {
}
