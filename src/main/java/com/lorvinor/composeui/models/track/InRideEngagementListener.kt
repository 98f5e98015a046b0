/*
 * Receives prompt clicks, call-to-action clicks with a source string, and dismissals, each
 * carrying a fromFeedCard flag.
 */
package com.lorvinor.composeui.models.track

interface InRideEngagementListener {
    fun onPromptClick(prompt: ExpandedStatePrompt?, fromFeedCard: Boolean)
    fun onCtaClick(source: String, cta: ExpandedStateCta?, fromFeedCard: Boolean)
    fun onDismiss(fromFeedCard: Boolean)
}
