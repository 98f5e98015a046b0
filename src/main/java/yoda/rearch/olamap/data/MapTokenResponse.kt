/*
 * Holds the token from the token call's body; @Keep guards it from code shrinking.
 */
package yoda.rearch.olamap.data

import androidx.annotation.Keep

@Keep
data class MapTokenResponse(val token: String)
