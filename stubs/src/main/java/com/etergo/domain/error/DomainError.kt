// Stand-in for DomainError of the com.etergo domain module (not in the tree, not served): an error a
// use case reports, with its message.
package com.etergo.domain.error

interface DomainError {
    fun errorMessage(): String
}
