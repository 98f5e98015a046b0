package obtanor.usecases

import com.etergo.domain.common.DomainResult
import com.etergo.domain.common.ResponseData
import com.etergo.domain.error.DomainError
import com.etergo.domain.interactor.UseCase
import obtanor.FinanceApi
import obtanor.models.ProgressUpdate

/**
 * Passes the params to the repository and reports success once the call
 * has completed.
 */
class DownloadAadhaarFileUseCase(private val financeRepository: FinanceApi) : UseCase<Unit, ProgressUpdate>() {


    override suspend fun run(params: ProgressUpdate): DomainResult<DomainError, Unit> {
        // Whatever submitPrgress returns is discarded. Only a thrown exception prevents the
        // success result below.
        financeRepository.submitProgress(params)
        return ResponseData.unitSuccess()
    }
}
