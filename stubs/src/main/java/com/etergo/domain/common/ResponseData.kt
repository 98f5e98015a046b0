// Stand-in for ResponseData of the com.etergo domain module: ready-made results.
package com.etergo.domain.common

object ResponseData {
    fun unitSuccess(): DomainResult<Nothing, Unit> = DomainResult.Success(Unit)
}
