package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.StageResolver
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.network.ReverseGeocodingResponse
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import io.ktor.client.call.body
import io.ktor.client.request.get

class ApplicationRepository(
    private val api: EntityDataApi,
    private val store: EntityDataStore,
    private val session: SessionStore
) {

    companion object



    suspend fun downloadLoanAgreement(accountId: String): Result<ByteArray> {
        return try {
            val response = api.fetchLoanAgreementSignedDocument(accountId =accountId)
            // A missing URL throws here so the catch below turns it into a failed Result, like any
            // network error.
            val downloadUrl = response.data?.url ?: throw IllegalStateException("Loan Agreement URL not found in response")

            // The first call returns only a URL; this second request on the same client fetches
            // the raw bytes.
            val httpResponse = api.client.get(downloadUrl)
            val bytes: ByteArray = httpResponse.body()

            Result.success(bytes)
        } catch (e: Exception) {
            // The original exception is kept as the cause.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }


    suspend fun resumeStage(): AppStage = StageResolver.resumeStage(currentEntity())

    suspend fun currentEntityId(): String? = currentEntity()?.id

    /**
     * Drops the locally-cached application for the current mobile
     * and clears the session itself.
     */
    suspend fun clearSessionAndCachedApplication() {
        // The mobile is read before session.clear() because it keys the cached application.
        val mobile = session.mobile()
        if (!mobile.isNullOrBlank()) store.clear(mobile)
        session.clear()
    }

    /**
     * Clears the persisted form data for the current mobile.
     */
    suspend fun startNewApplication() {
        // Without a session mobile this does nothing; a blank mobile still reaches store.clear.
        val mobile = session.mobile() ?: return
        store.clear(mobile)
    }

    /**
     * Reverse-geocodes raw coordinates.
     * Never throws — failures are returned as a failed [Result].
     */
    suspend fun reverseGeocode(lat: Double, lon: Double): Result<ReverseGeocodingResponse> = runCatching {
        api.reverseGeocode(lat, lon)
    }
}
