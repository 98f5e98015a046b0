/*
 * Declares a single contract for reporting how many children something holds.
 */
package yoda.rearch.interfaces

public interface ChildCounter {
    fun getChildCount(): Int
}
