/*
 * Pairs two optional lists of BentoTab entries, and either list may be null.
 */
package com.lorvinor.composeui.models

data class BentoTabData(
    val firstList: List<BentoTab>?,
    val secondList: List<BentoTab>?
)
