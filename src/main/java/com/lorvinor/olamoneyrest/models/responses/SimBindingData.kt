/*
 * Groups a request id, flow and action URL; each may be null.
 */
package com.lorvinor.olamoneyrest.models.responses

class SimBindingData(
        var requestId: String?,
        var flow: String?,
        var actionUrl: String?)
