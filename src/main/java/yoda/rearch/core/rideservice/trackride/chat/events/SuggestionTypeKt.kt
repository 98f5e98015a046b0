/*
 * Classifies a chat message as custom or auto_reply by whether a suggestion id is present.
 */
package yoda.rearch.core.rideservice.trackride.chat.events

fun typeOf(suggestionId: String?): String = when {
    suggestionId.isNullOrBlank() -> "custom"
    else -> "auto_reply"
}
