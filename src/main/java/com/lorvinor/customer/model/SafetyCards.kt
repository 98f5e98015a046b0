package com.lorvinor.customer.model

/*
    Model class for a safety card
 */

data class SafetyCards(
        var id: String? = null,
        var header: String? = null,
        var text: String? = null,
        var image: String? = null,
        var time: Long = 0
)
