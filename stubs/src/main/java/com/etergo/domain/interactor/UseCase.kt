// Stand-in for UseCase of the com.etergo domain module: a unit of work that runs on the IO dispatcher
// and hands its DomainResult to the caller on the main thread.
package com.etergo.domain.interactor

import com.etergo.domain.common.DomainResult
import com.etergo.domain.error.DomainError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class UseCase<out Type, in Params> where Type : Any {

    abstract suspend fun run(params: Params): DomainResult<DomainError, Type>

    operator fun invoke(
        params: Params,
        scope: CoroutineScope = MainScope(),
        onResult: (DomainResult<DomainError, Type>) -> Unit = {}
    ): Job = scope.launch {
        val result = withContext(Dispatchers.IO) { run(params) }
        onResult(result)
    }
}
