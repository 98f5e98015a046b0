/*
 * Pairs a NewMessageInfo with a mutable flag marking it handled.
 */
package yoda.rearch.core.rideservice.trackride.chat.model

data class SocketMessageInfo(var isHandled: Boolean, val trackRideStripNewMessageInfo: NewMessageInfo)
