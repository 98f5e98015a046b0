package com.lorvinor.olamoneyrest.models.responses

/**
 * One FAQ entry of the pitch page: its title and the page that answers it.
 */
class ValueResponse {
    var title: String? = null
    var url: String? = null
}
