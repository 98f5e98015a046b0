/*
 * DomainError whose errorMessage returns the caller-supplied text verbatim.
 */
package obtanor.usecases

import com.etergo.domain.error.DomainError

data class Failure(private val errorMessage: String) : DomainError {
    override fun errorMessage(): String = errorMessage
}
