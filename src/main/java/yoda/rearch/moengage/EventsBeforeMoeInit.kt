/*
 * Pairs an optional identifier with an optional string attribute map as one value type.
 */
package yoda.rearch.moengage

data class EventsBeforeMoeInit(val identifier: String?, val map: Map<String, String>?)
