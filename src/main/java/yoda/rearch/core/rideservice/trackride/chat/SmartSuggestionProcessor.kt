/*
 * Picks smart-reply suggestions from a chat template response. At launch, or when no message has
 * been received, it reads customerMapping by booking state. Otherwise it looks up the received
 * message id under customerStates for that state to get follow-up ids. Ids are resolved through
 * messagesMap; unknown ids are skipped and the order is kept.
 */
package yoda.rearch.core.rideservice.trackride.chat

import yoda.rearch.models.track.ChatTemplateResponseModel
import yoda.rearch.models.track.MessageDetail

class SmartSuggestionProcessor {

    companion object {

        /**
         * Only CALL_DRIVER and CLIENT_LOCATED yield suggestions; any other state, or a null
         * response, returns an empty list.
         */
        fun getSuggestions(
            templateResponse: ChatTemplateResponseModel?,
            receiverMessageId: String?,
            bookingState: String?,
            isLaunch: Boolean = false
        ): ArrayList<MessageDetail> {
            if (templateResponse == null) return ArrayList()
            return ArrayList<MessageDetail>().apply {
                // A null or blank receiver id also takes the launch path when isLaunch is false,
                // which then reads the "noTemplate" mapping.
                if (isLaunch || receiverMessageId.isNullOrBlank()) {
                    addAll(getLaunchSuggestions(templateResponse, bookingState, isLaunch))
                } else {
                    // Example: for CLIENT_LOCATED with receiver id "m1", clientLocated["m1"] gives
                    // the id list, and each id is then looked up in messagesMap.
                    val suggestionIds = when (bookingState) {
                        "CALL_DRIVER" -> {
                            templateResponse.customerStates?.onTheWay
                        }
                        "CLIENT_LOCATED" -> {
                            templateResponse.customerStates?.clientLocated
                        }
                        else -> null
                    }?.get(receiverMessageId)
                    templateResponse.messagesMap?.let { map ->
                        suggestionIds?.forEach {
                            map[it]?.let { messageDetail -> add(messageDetail) }
                        }
                    }
                }
            }
        }

        fun getLaunchSuggestions(
            templateResponse: ChatTemplateResponseModel?,
            bookingState: String?,
            isLaunch: Boolean
        ): ArrayList<MessageDetail> {
            if (templateResponse == null) return ArrayList()
            return ArrayList<MessageDetail>().apply {
                val mappingKey = when (bookingState) {
                    "CALL_DRIVER" -> "onTheWay"
                    "CLIENT_LOCATED" -> "clientLocated"
                    else -> null
                }

                // The lookup has two levels: first customerMapping["launch" or "noTemplate"], then
                // the entry for the state key.
                val messageIdsMappingType =
                    (if (isLaunch) "launch" else "noTemplate")
                mappingKey?.let {
                    templateResponse.customerMapping?.get(messageIdsMappingType)
                        ?.get(it)?.let { messageIds ->
                            templateResponse.messagesMap?.let { map ->
                                messageIds.forEach { id ->
                                    map[id]?.let { messageDetail -> add(messageDetail) }
                                }
                            }
                        }
                }
            }
        }
    }
}
