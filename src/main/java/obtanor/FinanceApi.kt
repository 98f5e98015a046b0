/*
 * Declares the suspending calls for fetching step progress, uploading a document and submitting
 * progress; the first two return a DomainResult typed by DomainError.
 */
package obtanor

import com.etergo.domain.common.DomainResult
import com.etergo.domain.error.DomainError
import obtanor.models.DocumentRequest
import obtanor.models.ProgressDataWithHeader
import obtanor.models.ProgressUpdate
import obtanor.models.StepApiResponse
import obtanor.models.UploadResponse

interface FinanceApi {
    suspend fun fetchSteps(data: ProgressDataWithHeader): DomainResult<DomainError, StepApiResponse>
    suspend fun uploadDocument(documentRequestData: DocumentRequest): DomainResult<DomainError, UploadResponse>
    /**
     * Returns Unit, so callers get no response or DomainResult back from a progress submission.
     */
    suspend fun submitProgress(data: ProgressUpdate)
}
