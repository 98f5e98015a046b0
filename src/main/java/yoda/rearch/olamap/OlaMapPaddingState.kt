/*
 * Holds map padding for the start, top, end and bottom edges.
 */
package yoda.rearch.olamap

data class OlaMapPaddingState(val start: Int, val top: Int, val end: Int, val bottom: Int)
