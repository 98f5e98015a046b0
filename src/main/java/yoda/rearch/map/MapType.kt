/*
 * Selects which map fragment type the presenter builder creates.
 */
package yoda.rearch.map

public enum class MapType {
    GOOGLE_MAP,
    OLA_MAP,
}
