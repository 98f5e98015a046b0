/*
 * Holds one incoming chat message with its optional suggestion, sender template and booking
 * metadata.
 */
package yoda.rearch.core.rideservice.trackride.chat.model

import yoda.rearch.models.track.BookingMetaData

data class NewMessageInfo(
    val message: String,
    val senderTemplateId: String?,
    val bookingMetaData: BookingMetaData?,
    val suggestionId: String?,
    val suggestionText: String?,
    val showSuggestion: Boolean
)
