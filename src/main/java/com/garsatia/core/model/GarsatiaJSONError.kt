/*
 * Error body with status code, optional message and trace id, and timestamp.
 */
package com.garsatia.core.model

data class GarsatiaJSONError(val status: Int, val message: String? = "",val traceId:String? = "", val timestamp:Long)
