package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.esign.data.dto.ESignDocument
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateRequest
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateResponse
import com.ixdaria.alpharupee.esign.data.dto.SignedDocumentResponse
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse

/**
 * Repository for the post-save application flows: submission, e-sign
 * initiation and signed-document fetch. Each call reads the active session
 * mobile and the cached entity itself before calling [EntityDataApi].
 */
class ApplicationRepository(
    private val api: EntityDataApi,
    private val store: EntityDataStore,
    private val session: SessionStore,
) {

    /**
     * POST the cached entity to the submission endpoint. On success,
     * re-caches the server response (now with [EntitySaveResponse.isSubmitted]
     * set) under the same mobile key so downstream screens reading the cache
     * reflect the server-side state.
     */
    suspend fun submitApplication(): Result<EntitySaveResponse> {
        println("APP_REPO: submitApplication entered")
        return try {
            // The session mobile is the cache key for reads and for the post-submit save. Without
            // a session, nothing is read or sent.
            val mobile = session.mobile()
                ?: throw IllegalStateException("No active session")
            val entity = store.get(mobile)
                ?: throw IllegalStateException("No cached entity to submit")

            val entityType = entity.entityType
                ?: throw IllegalStateException("Cached entity missing entityType")
            val entityTypeValue = entity.entityTypeValue
                ?: throw IllegalStateException("Cached entity missing entityTypeValue")

            println("APP_REPO: Submitting entity $entityType / $entityTypeValue")
            val resp = api.submitApplication(entityType, entityTypeValue, entity)

            // A null isSubmitted counts as failure, just like false. The throw skips the cache
            // overwrite below, so the cache keeps the pre-submit entity.
            if (resp.isSubmitted != true) {
                throw IllegalStateException("Application submit returned without isSubmitted = true")
            }

            // Server returned the entity with isSubmitted = true. Overwrite
            // the cache so every downstream read sees the post-submit state.
            store.save(mobile, resp)
            Result.success(resp)
        } catch (e: Exception) {
            println("APP_REPO: submitApplication error: ${e.message}")
            // Every exception, including the local IllegalStateExceptions, is wrapped the same
            // way. The parsed message becomes the new message and the original exception stays as
            // the cause.
            Result.failure(
                Exception(NetworkConfig.parseErrorMessage(e), e)
            )
        }
    }

    /**
     * Initiates the e-sign flow for the document bundle in [ESIGN_DOCUMENTS].
     *
     * Reads the cached [EntitySaveResponse] for [EntitySaveResponse.id] and
     * the applicant name. Returns Result.failure if either the entity or the
     * applicant name is absent.
     *
     * Provider defaults to `"LORLAVEX"`.
     */
    suspend fun initiateESign(
        provider: String = "LORLAVEX",
    ): Result<ESignInitiateResponse> {
        return try {
            val mobile = session.mobile() ?: throw IllegalStateException("No active session")
            val entity = store.get(mobile)
                ?: throw IllegalStateException("No cached entity for eSign")

            val entityType = entity.entityType
                ?: throw IllegalStateException("Cached entity missing entityType")
            val entityTypeValue = entity.entityTypeValue
                ?: throw IllegalStateException("Cached entity missing entityTypeValue")

            // A missing applicant name fails before any network call. The whole e-sign request is
            // then never sent.
            val applicantName = entity.extractApplicantName()
                ?: throw IllegalStateException("Applicant name not available yet")

            // The first element of each pair becomes formId and the second becomes
            // esigndocumentId, so 1 to "698" yields formId 1 and esigndocumentId "698". Every
            // document in the request carries the same entity id, entityType and applicant name.
            val docs = ESIGN_DOCUMENTS.map { (docId, formId) ->
                ESignDocument(
                    formId = docId,
                    esigndocumentId = formId,
                    entityId = entity.id,
                    entityType = entityType,
                    applicantName = applicantName,
                )
            }

            Result.success(
                api.initiateESign(
                    entityType = entityType,
                    entityTypeValue = entityTypeValue,
                    body = ESignInitiateRequest(esignDocuments = docs),
                    provider = provider,
                )
            )
        } catch (e: Exception) {
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    /**
     * Fetches the server-side signed PDF for the entity identified by
     * the cached [EntitySaveResponse]. Reads entityType + entityTypeValue
     * from the cached entity.
     */
    suspend fun fetchSignedDocument(): Result<SignedDocumentResponse> {
        return try {
            val mobile = session.mobile() ?: throw IllegalStateException("No active session")
            val entity = store.get(mobile)
                ?: throw IllegalStateException("No cached entity for eSign")
            val entityType = entity.entityType
                ?: throw IllegalStateException("Cached entity missing entityType")
            val entityTypeValue = entity.entityTypeValue
                ?: throw IllegalStateException("Cached entity missing entityTypeValue")
            // This only reads the cache and never writes it, so a failed fetch leaves the cached
            // entity as it was.
            Result.success(api.fetchSignedDocument(entityType, entityTypeValue))
        } catch (e: Exception) {
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    /**
     * Documents are sent in list order. Changing a pair changes both the form id and the e-sign
     * document id sent for it.
     */
    companion object {
        /**
         * Hardcoded bundle of (formId, e-sign document id) pairs sent when
         * initiating e-sign.
         */
        private val ESIGN_DOCUMENTS = listOf(
            1 to "698",   // NEFT
            2 to "697",   // NACH
            3 to "696",   // Agreement
            4 to "700",   // Sanction
        )
    }
}
