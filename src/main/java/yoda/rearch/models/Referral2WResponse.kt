/*
 * Holds a status and message; isValid accepts every instance unconditionally.
 */
package yoda.rearch.models

import com.lorvinor.annotations.Validatable

data class Referral2WResponse(val status: String?, val message: String?) : Validatable {
    override fun isValid(): Boolean {
        return true
    }
}
