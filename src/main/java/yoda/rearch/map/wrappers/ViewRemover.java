/*
 * Empty generic class with no members or behavior.
 */
package yoda.rearch.map.wrappers;

public class ViewRemover<V> {
}
