/*
 * Combines RequestData with two fixed values and returns the repository's result as is, with no
 * error mapping.
 */
package obtanor.usecases

import com.etergo.domain.common.DomainResult
import com.etergo.domain.error.DomainError
import com.etergo.domain.interactor.UseCase
import obtanor.FinanceApi
import obtanor.models.DocumentRequestData
import obtanor.models.RequestData
import obtanor.models.UploadResponse
import java.net.URI

/**
 * Builds the OKYC document request from the params and uploads it through
 * the finance repository.
 */
class DownloadOkycFileUseCase(private val financeRepository: FinanceApi) : UseCase<UploadResponse, RequestData>() {

    /**
     * Arguments are passed by position, so their order must match DocumentRequestData's
     * constructor. Swapping two String parameters would still compile.
     */
    private fun buildRequest(
        authToken: String,
        authKey: String,
        journeyID: String,
        provider: String,
        documentType: String,
        publicKey: String,
        filePath: URI,
    ): DocumentRequestData =
        DocumentRequestData(
            authToken,
            authKey,
            journeyID,
            provider,
            documentType,
            publicKey,
            filePath
        )

    override suspend fun run(params: RequestData): DomainResult<DomainError, UploadResponse> {
        // authKey and documentType are fixed here. Only the token, journey ID, provider, public
        // key and path come from params.
        val documentRequestData = buildRequest(
            authToken = params.authToken,
            authKey = "example_client",
            journeyID = params.journeyID,
            provider = params.provider,
            documentType = "okycxmlzip",
            publicKey = params.publicKey,
            filePath = params.path
        )
        return financeRepository.uploadDocument(documentRequestData)
    }
}
