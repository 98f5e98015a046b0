/*
 * Carries an event's name, attributes, immediate flag and URL, each nullable.
 */
package com.lorvinor.connect.wrapper

data class EventData(
    val eventName: String?,
    val attributes: Map<String, String>?,
    val immediate: Boolean?,
    val url: String?
)
