/*
 * Implements FinanceApi on top of services built by ApiService, and each call creates a fresh
 * service instance. fetchSteps and uploadDocument turn the HTTP response into a DomainResult. A
 * non-successful status becomes Failure, a successful reply with no body becomes NoResponse, and
 * any other reply wraps the body in Success. Both calls put "consumerapps " in front of the
 * caller's token before sending it. submitProgress sends its request and returns nothing, so
 * callers learn neither success nor failure.
 */
package galmenia

import com.etergo.domain.common.DomainResult
import com.etergo.domain.error.DomainError
import galmenia.network.ApiService
import obtanor.FinanceApi
import obtanor.models.DocumentRequest
import obtanor.models.ProgressDataWithHeader
import obtanor.models.ProgressUpdate
import obtanor.models.StepApiResponse
import obtanor.models.UploadResponse
import obtanor.usecases.Failure
import obtanor.usecases.NoResponse
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FinanceRepository
    : FinanceApi {

    override suspend fun fetchSteps(data: ProgressDataWithHeader) : DomainResult<DomainError, StepApiResponse> {
        val service = ApiService.createNullOnEmptyService()
        val response = service.fetchLoanProgress(
            data = data.progressData,
            authToken = "consumerapps ${data.olaAuth}"
        )

        // Both error branches carry the HTTP status message, so the caller can tell a rejected
        // request from an empty reply only by the error type.
        if (!response.isSuccessful) return DomainResult.Error(Failure(response.message()))
        if (response.body() == null) return DomainResult.Error(NoResponse(response.message()))
        return DomainResult.Success(response.body()!!)

    }

    override suspend fun uploadDocument(documentRequestData: DocumentRequest): DomainResult<DomainError, UploadResponse> {
        val file: File = File(documentRequestData.path)

        // The file at the given path is sent as a zip body whatever its real contents are.
        val requestBody = RequestBody.create("application/zip".toMediaTypeOrNull(), file)


        val zipName = System.currentTimeMillis()

        val filename = "$zipName.zip"
        // The part is posted under the form field "zipFile" and named after the current epoch
        // milliseconds with ".zip" added.
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("zipFile", filename, requestBody)

        val service = ApiService.createGsonService()
        val response = service.uploadDocument(
            authKey = documentRequestData.authKey,
            authToken = "consumerapps ${documentRequestData.authToken}",
            journeyID = documentRequestData.journeyID,
            provider = documentRequestData.provider,
            document = documentRequestData.document,
            sharecode = documentRequestData.publicKey,
            form = body,
        )

        if (!response.isSuccessful) return DomainResult.Error(Failure(response.message()))
        if (response.body() == null) return DomainResult.Error(NoResponse(response.message()))
        return DomainResult.Success(response.body()!!)
    }

    // The response of the call is dropped, and the signature returns Unit.
    override suspend fun submitProgress(data: ProgressUpdate) {
        val ebbService = ApiService.createDefaultService()
        ebbService.downloadOfflineKyc(
            provider = data.provider,
            loanApplicationId = data.journeyId,
            stepCount = data.stepCount,
            totalSteps = data.totalSteps,
            sessionDuration = data.sessionDuration
        )
    }
}
