/*
 * Forwards the progress-with-header params to financeRepository.fetchSteps and returns that
 * DomainResult unchanged, adding no mapping or error handling.
 */
package obtanor.usecases

import com.etergo.domain.common.DomainResult
import com.etergo.domain.error.DomainError
import com.etergo.domain.interactor.UseCase
import obtanor.FinanceApi
import obtanor.models.ProgressDataWithHeader
import obtanor.models.StepApiResponse

class AadhaarStatusUseCase(private val financeRepository: FinanceApi) : UseCase<StepApiResponse, ProgressDataWithHeader>() {

    override suspend fun run(params: ProgressDataWithHeader): DomainResult<DomainError, StepApiResponse> {
        return financeRepository.fetchSteps(params)
    }
}
