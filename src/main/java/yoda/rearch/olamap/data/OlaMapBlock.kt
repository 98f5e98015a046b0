/*
 * Carries one enabled flag, which is false unless it is given.
 */
package yoda.rearch.olamap.data

data class OlaMapBlock(val enabled: Boolean = false)
