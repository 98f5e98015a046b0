/*
 * Holds an integer duration and a list of SafetyCards; toString prints it as
 * SafetyToolKitFTUXCard.
 */
package com.lorvinor.customer.model

data class SafetyToolKitFtuxCard(
        val duration: Int,
        val cards: List<SafetyCards>
) {
    override fun toString(): String = "SafetyToolKitFTUXCard(duration=$duration, cards=$cards)"
}
