package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.bank.data.dto.BankAccountSubmitRequest
import com.ixdaria.alpharupee.bank.data.dto.PennyDropOutcome
import com.ixdaria.alpharupee.bank.data.dto.PennyDropRequest
import com.ixdaria.alpharupee.basicinformation.data.dto.BasicInformationSubmitRequest
import com.ixdaria.alpharupee.basicinformation.data.dto.FinancialIntentVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.PersonalIdentityVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.ReferenceDetailsVendorData
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.core.StageResolver
import com.ixdaria.alpharupee.core.WidgetIds
import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.esign.data.dto.ESignDocument
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateRequest
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateResponse
import com.ixdaria.alpharupee.esign.data.dto.SignedDocumentResponse
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsResponse
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsSubmitRequest
import com.ixdaria.alpharupee.loan.data.dto.OverdueLoan
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportResponse
import com.ixdaria.alpharupee.loan.data.dto.StaticReportDocument
import com.ixdaria.alpharupee.loan.data.dto.StaticReportRequest
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.network.FileUploadApi
import com.ixdaria.alpharupee.network.ReverseGeocodingResponse
import com.ixdaria.alpharupee.network.UploadedFile
import com.ixdaria.alpharupee.selfie.data.dto.SelfieSubmitRequest
import com.ixdaria.alpharupee.selfie.data.dto.SelfieVendorData
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.AadhaarSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.AadhaarVendorData
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.PanSubmitRequest
import com.ixdaria.alpharupee.verification.data.dto.PanVendorData
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

class ApplicationRepository(
    private val api: EntityDataApi,
    private val fileApi: FileUploadApi,
    private val store: EntityDataStore,
    private val session: SessionStore,
    private val json: Json
) {

    companion object {
        /**
         * Each pair maps a document id to its title.
         */
        private val LOAN_OFFER_KFS_DOCUMENTS = listOf(
            107 to "Sanction Letter AlphaRupee",
            108 to "Key Fact Statement Alpha Rupee"
        )

        /**
         * Hardcoded bundle of (formId, e-sign document id) pairs sent when
         * initiating e-sign. Documents are sent in list order. Changing a pair changes both the
         * form id and the e-sign document id sent for it.
         */
        private val ESIGN_DOCUMENTS = listOf(
            1 to "698",   // NEFT
            2 to "697",   // NACH
            3 to "696",   // Agreement
            4 to "700",   // Sanction
        )
    }

    suspend fun currentEntity(): EntitySaveResponse? {
        // Without a session the store is not read.
        val mobile = session.mobile() ?: return null
        return store.get(mobile)
    }

    /**
     * Looks up the application owned by the current user, caches the first
     * match locally and returns it (or null when there is none).
     */
    suspend fun fetchOwnedApplication(): Result<EntitySaveResponse?> = try {
        // error() throws inside the try, so a missing session becomes a Result.failure and is
        // never thrown to the caller.
        val mobile = session.mobile() ?: error("No active session")
        val response = api.searchApplicationsByOwner(mobile)
        // An empty result gives success(null) rather than a failure.
        val match = response.content.firstOrNull()
        if (match != null) {
            // The cache is written only on a match, so when nothing is found any earlier cached
            // entry for this mobile is kept.
            store.save(mobile, match)
        }
        Result.success(match)
    } catch (e: Exception) {
        // The message is replaced with the parsed one, and the original exception is kept as the
        // cause.
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /**
     * Fetch overdue loans for the current user.
     */
    suspend fun fetchOverdueLoans(): Result<List<OverdueLoan>> = try {
        val mobile = session.mobile() ?: error("No active session")
        Result.success(api.fetchOverdueLoans(mobile))
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /**
     * Fetch all loans of the current user.
     */
    suspend fun fetchLoanDetails(): Result<List<LoanDetailsResponse>> = try {
        val mobile = session.mobile() ?: error("No active session")
        Result.success(api.fetchLoanDetails(mobile))
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /**
     * Fetch loan details for a single account number.
     */
    suspend fun fetchSingleLoanDetails(accountNumber: String): Result<LoanDetailsResponse> = try {
        val mobile = session.mobile() ?: error("No active session")
        Result.success(api.fetchSingleLoanDetails(mobile, accountNumber))
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    suspend fun submitRepaymentReport(req: RepaymentReportRequest): Result<RepaymentReportResponse> {
        return try {
            Result.success(api.submitRepaymentReport(req))
        } catch (e: Exception) {
            // Every Exception, HTTP or not, becomes a failed Result, so no Exception escapes these
            // methods and callers branch on the Result.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    suspend fun downloadSoaReport(accountId: String): Result<ByteArray> {
        return try {
            // The whole document is returned in memory as a ByteArray; nothing here writes it to
            // disk.
            Result.success(api.downloadStatementOfAccount(accountId))
        } catch (e: Exception) {
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    suspend fun downloadPaymentReceipt(transactionId: String): Result<ByteArray> {
        return try {
            Result.success(api.downloadPaymentReceipt(transactionId))
        } catch (e: Exception) {
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    suspend fun downloadNocReport(accountId: String): Result<ByteArray> {
        return try {
            Result.success(api.downloadNocReport(accountId))
        } catch (e: Exception) {
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    suspend fun downloadLoanAgreement(accountId: String): Result<ByteArray> {
        return try {
            val response = api.fetchLoanAgreementSignedDocument(accountId =accountId)
            // A missing URL throws here so the catch below turns it into a failed Result, like any
            // network error.
            val downloadUrl = response.data?.url ?: throw IllegalStateException("Loan Agreement URL not found in response")

            // The first call returns only a URL; this second request on the same client fetches
            // the raw bytes.
            Result.success(api.client.get(downloadUrl).body<ByteArray>())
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

    /**
     * Any exception from the upload becomes a failed Result as it is. No server message is parsed
     * here, unlike downloadLoanOfferKfs.
     */
    suspend fun uploadFile(
        bytes: ByteArray,
        fileName: String,
        contentType: ContentType,
    ): Result<UploadedFile> =
        runCatching { fileApi.upload(bytes, fileName, contentType) }

    /** Builds the loan-offer KFS static-report request for the cached entity,
     *  generates the report and downloads the resulting file. Failures are
     *  wrapped in an [Exception] carrying the parsed server error message. */
    suspend fun downloadLoanOfferKfs(): Result<DownloadedReport> = try {
        // Each missing prerequisite raises IllegalStateException through error(). The catch below
        // turns it into a failed Result, so this method never throws it to the caller.
        val response = currentEntity() ?: error("No cached loan application")
        val entityType = response.entityType ?: error("Cached entity missing entityType")
        val entityTypeValue = response.entityTypeValue ?: error("Cached entity missing entityTypeValue")
        val applicantName = response.extractApplicantName() ?: error("Applicant name not available yet")
        // One document is built per configured pair, in list order. All of them share the entity
        // id as reference number, the entity type and the applicant name.
        val documents = LOAN_OFFER_KFS_DOCUMENTS.map { (documentId, title) ->
            StaticReportDocument(
                documentChecklistId = documentId,
                documentName = title,
                entityId = response.id,
                entityType = entityType,
                name = applicantName,
            )
        }
        // Generation must come first because the download is keyed by the id of the file it
        // returns.
        val file = api.generateStaticReport(entityType, entityTypeValue, StaticReportRequest(documents))
        Result.success(DownloadedReport(file.fileName, api.downloadFile(file.id)))
    } catch (e: Exception) {
        // The original exception stays attached as the cause, while the message is the parsed
        // server text.
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /** Read the PAN vendor payload the backend stored under the PAN widget's
     *  `vendorData` node. */
    suspend fun panVendorData(): PanVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.PAN.widgetKey, "vendorData"),
            serializer = PanVendorData.serializer(),
        )

    /** Read the Aadhaar vendor payload the backend stored under the Aadhaar
     *  widget's `vendorData` node — mirrors [panVendorData]. */
    suspend fun aadhaarVendorData(): AadhaarVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.AADHAAR.widgetKey, "vendorData"),
            serializer = AadhaarVendorData.serializer(),
        )

    /** Read the selfie vendor payload the backend stored under
     *  `liveCapture.selfie.vendorData` of the selfie widget — mirrors
     *  [aadhaarVendorData]. */
    suspend fun selfieVendorData(): SelfieVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.SELFIE.widgetKey, "liveCapture", "selfie", "vendorData"),
            serializer = SelfieVendorData.serializer(),
        )

    /** Read the Basic Information reference-details vendor payload the backend stored under
     *  `basicInformation.referenceDetails.vendorData` — mirrors [panVendorData]. */
    suspend fun basicInformationReferenceDetailsVendorData(): ReferenceDetailsVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.BASIC_INFORMATION.widgetKey, "basicInformation", "referenceDetails", "vendorData"),
            serializer = ReferenceDetailsVendorData.serializer(),
        )

    /** Read the Basic Information financial-intent vendor payload the backend stored under
     *  `basicInformation.financialIntent.vendorData` — mirrors
     *  [basicInformationReferenceDetailsVendorData]. */
    suspend fun basicInformationFinancialIntentVendorData(): FinancialIntentVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.BASIC_INFORMATION.widgetKey, "basicInformation", "financialIntent", "vendorData"),
            serializer = FinancialIntentVendorData.serializer(),
        )

    /** Read the Basic Information personal-identity vendor payload the backend stored under
     *  `basicInformation.personalIdentity.vendorData` — mirrors
     *  [basicInformationReferenceDetailsVendorData]. */
    suspend fun basicInformationPersonalIdentityVendorData(): PersonalIdentityVendorData? =
        readVendorDataAtPath(
            path = listOf(AppStage.BASIC_INFORMATION.widgetKey, "basicInformation", "personalIdentity", "vendorData"),
            serializer = PersonalIdentityVendorData.serializer(),
        )

    /** Walk [path] through the current entity's `data` JSON object and decode
     *  the innermost node as [T]; null if anything is missing or decoding fails. */
    private suspend fun <T> readVendorDataAtPath(
        path: List<String>,
        serializer: KSerializer<T>,
    ): T? {
        // A missing cached entity or a null data object returns null, the same as a missing node.
        val response = currentEntity() ?: return null
        val data = response.data ?: return null
        // The JsonObject type lets each step reassign only when the child is itself an object.
        var current: kotlinx.serialization.json.JsonObject = data
        for (key in path) {
            // Keys are walked outermost first. A step that is missing or not an object (array,
            // primitive, JSON null) ends the walk with null instead of throwing.
            current = current[key] as? kotlinx.serialization.json.JsonObject ?: return null
        }

        // Decode errors also yield null, so a caller cannot tell a malformed payload from one that
        // was never stored.
        return runCatching { json.decodeFromJsonElement(serializer, current) }.getOrNull()
    }

    // Posts the PAN stage, requires the server to mark it completed, then caches the saved entity.
    suspend fun submitPan(req: PanSubmitRequest): Result<EntitySaveResponse> =
        try {
            val widgetKey = AppStage.PAN.widgetKey
            // Cached entities are keyed by mobile number; with no session the call fails before
            // any request.
            val mobile = session.mobile() ?: error("No active session")
            val existingEntityId = store.get(mobile)?.id
            val response = api.client.post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", WidgetIds.PAN)
                // Sent only when a non-blank id is cached; otherwise the request carries no
                // entityDataId.
                if (!existingEntityId.isNullOrBlank()) parameter("entityDataId", existingEntityId)
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()
            val panStatus = response.widgetMetadata?.get(widgetKey)?.widgetStatus
            // A missing entry or status also fails, so an incomplete stage is never cached.
            if (panStatus != "COMPLETED") {
                error("Stage $widgetKey did not complete on server")
            }
            store.save(mobile, response)
            Result.success(response)
        } catch (e: Exception) {
            // Thrown errors, including both error() calls above, return as a failed Result.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }

    /** Submits the Aadhaar stage through `api/entity-data/save/v2`. */
    suspend fun submitAadhaar(req: AadhaarSubmitRequest): Result<EntitySaveResponse> =
        saveStage(
            WidgetIds.AADHAAR,
            AppStage.AADHAAR.widgetKey,
            req
        )

    private suspend inline fun <reified T : Any> saveStage(
        widgetId: String,
        expectedKey: String,
        body: T
    ): Result<EntitySaveResponse> = try {
        val mobile = session.mobile() ?: error("No active session")
        // Reuse the id of the entity stored for this mobile, if there is one.
        val existing: EntitySaveResponse? = store.get(mobile)
        // A blank stored id counts as no id, so the request leaves out entityDataId.
        val entityDataId = existing?.id?.takeIf { it.isNotBlank() }

        val response = api.client
            .post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                if (entityDataId != null) {
                    parameter("entityDataId", entityDataId)
                }
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            .body<EntitySaveResponse>()

        // Missing metadata or a missing entry for expectedKey gives null, which fails the check
        // below like any other status.
        val serverStatus = response.widgetMetadata?.get(expectedKey)?.widgetStatus
        check(serverStatus == "COMPLETED") {
            "Stage $expectedKey did not complete on server"
        }
        // The stored entity is replaced only after the server reports COMPLETED, so a rejected
        // stage keeps the previous record.
        store.save(mobile, response)
        Result.success(response)
    } catch (e: Exception) {
        // Every failure, including a missing session, becomes a failed Result with the original
        // exception kept as cause.
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    // Reads the active session, loads the stored entity data, posts the selfie to the
    // server and checks that the selfie widget was completed in the response.
    suspend fun submitSelfie(req: SelfieSubmitRequest): Result<EntitySaveResponse> {
        val widgetKey = AppStage.SELFIE.widgetKey
        return try {
            // A missing session throws here and is returned as a failure by the catch below,
            // before any request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val existingId = store.get(mobile)?.id

            val response = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", WidgetIds.SELFIE)
                // A null or blank stored id leaves entityDataId out of the request.
                if (!existingId.isNullOrBlank()) {
                    parameter("entityDataId", existingId)
                }
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()

            // Success requires the server to confirm this stage is COMPLETED.
            val completed = response.widgetMetadata?.get(widgetKey)
                ?.widgetStatus == "COMPLETED"
            // Throwing here skips the save below, so local data only changes after a confirmed
            // completion.
            check(completed) { "Stage $widgetKey did not complete on server" }

            store.save(mobile, response)
            Result.success(response)
        } catch (e: Exception) {
            // The original exception is kept as the cause beneath the parsed message.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    /**
     * Submit [request] for BASIC_INFORMATION stage.
     * Local store is updated ONLY when server confirms COMPLETED (no optimistic complete).
     */
    suspend fun submitBasicInformation(request: BasicInformationSubmitRequest): Result<EntitySaveResponse> {
        val stageWidgetId = WidgetIds.BASIC_INFORMATION
        val widgetKey = AppStage.BASIC_INFORMATION.widgetKey

        return try {
            // Nothing is sent without a session mobile, because it is the store key for both
            // reading and saving.
            val mobile = session.mobile() ?: throw IllegalStateException("No active session")
            val existingId = store.get(mobile)?.id
            val response = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", stageWidgetId)
                // Reuse the stored entity record when there is one
                if (!existingId.isNullOrBlank()) {
                    parameter("entityDataId", existingId)
                }
                contentType(ContentType.Application.Json)
                setBody(request)
            }.body<EntitySaveResponse>()

            val status = response.widgetMetadata?.get(widgetKey)?.widgetStatus
            // Anything other than exactly "COMPLETED", including a missing widget entry or a null
            // status, counts as failure, so the local store keeps its previous record.
            if (status != "COMPLETED") {
                throw IllegalStateException("Stage $widgetKey did not complete on server")
            }

            store.save(mobile, response)
            Result.success(response)
        } catch (e: Exception) {
            // Every exception, including the missing-session and incomplete-stage ones thrown
            // above, comes back as a failure with the original as its cause.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    // Submits the loan details to the server, saves the returned entity data, and returns the
    // saved response or a failure wrapping the parsed error message.
    suspend fun submitLoanDetails(req: LoanDetailsSubmitRequest): Result<EntitySaveResponse> {
        val widgetId = WidgetIds.LOAN_OFFER
        val widgetKey = AppStage.LOAN_OFFER.widgetKey
        return try {
            // Without a session mobile, no request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val entityDataId = store.get(mobile)?.id
            val res = api.client.post(api.baseUrl + "api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                // With no stored record or a blank id, the entityDataId parameter is left out and
                // only widgetId is sent.
                if (!entityDataId.isNullOrBlank()) parameter("entityDataId", entityDataId)
                contentType(ContentType.Application.Json)
                setBody(req)
            }.body<EntitySaveResponse>()
            val entry = res.widgetMetadata?.get(widgetKey)
            val completed = entry?.widgetStatus == "COMPLETED"
            // Only a widgetStatus of "COMPLETED" for this stage's key counts as success. Missing
            // metadata, a missing entry or any other status throws, so nothing is saved locally.
            if (!completed) throw IllegalStateException("Stage $widgetKey did not complete on server")
            store.save(mobile, res)
            Result.success(res)
        } catch (e: Exception) {
            // Every exception, including the thrown stage and session errors, ends up here with
            // the original kept as the cause.
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    // Saves the bank account stage and stores the server's response locally.
    suspend fun submitBankAccount(
        req: BankAccountSubmitRequest,
    ): Result<EntitySaveResponse> {
        val widgetId = WidgetIds.BANK_ACCOUNT
        val widgetKey = AppStage.BANK_ACCOUNT.widgetKey
        return try {
            // Without a session mobile this fails before any request is sent.
            val mobile = session.mobile() ?: error("No active session")
            val entityDataId = store.get(mobile)?.id

            val res = api.client.post("${api.baseUrl}api/entity-data/save/v2") {
                parameter("widgetId", widgetId)
                // With no stored record the id is left off, so the first save sends only widgetId.
                if (!entityDataId.isNullOrBlank()) {
                    parameter("entityDataId", entityDataId)
                }
                contentType(ContentType.Application.Json)
                setBody(req)
            }

            val body = res.body<EntitySaveResponse>()

            // A response that parses fine but whose widget status isn't "COMPLETED" is still
            // returned as a failure, and nothing is stored locally.
            val completed = body.widgetMetadata?.get(widgetKey)?.widgetStatus == "COMPLETED"
            if (!completed) {
                throw IllegalStateException("Stage $widgetKey did not complete on server")
            }

            // Stored under the session mobile so the next call reuses this record's id.
            store.save(mobile, body)
            Result.success(body)
        } catch (e: Exception) {
            // Turn Ktor transport/serialization errors into a readable message
            Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
        }
    }

    /**
     * Verifies an account for the session's cached entity and maps every failure to an outcome
     * instead of throwing.
     */
    suspend fun verifyBankAccountPennyDrop(
        accountNumber: String,
        ifsc: String,
        vendor: String = "LORLAVEX",
    ): PennyDropOutcome {
        // A missing session or cached entity throws IllegalStateException inside the try. It
        // surfaces as Error, not NotVerified.
        return try {
            val mobile = checkNotNull(session.mobile()) { "No active session" }
            val cached = store.get(mobile) ?: error("No cached entity to verify")
            val entityType = checkNotNull(cached.entityType) { "Cached entity missing entityType" }
            val entityTypeValue = checkNotNull(cached.entityTypeValue) { "Cached entity missing entityTypeValue" }
            val response = api.pennyDrop(
                entityType,
                entityTypeValue,
                vendor,
                PennyDropRequest(
                    id_number = accountNumber,
                    ifsc = ifsc,
                    ifsc_details = true,
                ),
            )
            // An empty list is an Error, since no verdict was returned.
            val account = response.firstOrNull()
                ?: return PennyDropOutcome.Error("Bank verification returned an empty response")
            // Only a JSON primitive that reads as true counts as verified. A missing, null or
            // non-primitive value falls to NotVerified.
            val isVerified = (account.isVerified.value as? JsonPrimitive)?.booleanOrNull == true
            if (isVerified) {
                PennyDropOutcome.Verified(account)
            } else {
                PennyDropOutcome.NotVerified(
                    reason = "We couldn't verify this bank account",
                )
            }
        } catch (e: ResponseException) {
            // This catch must stay ahead of the generic Exception catch, or HTTP errors would lose
            // their body classification.
            classifyPennyDropError(e)
        } catch (e: Exception) {
            PennyDropOutcome.Error(
                message = NetworkConfig.parseErrorMessage(e),
            )
        }
    }

    /**
     * Routes a [ResponseException] to [PennyDropOutcome.NotVerified] (user-actionable failure)
     * or [PennyDropOutcome.Error] (transient error). Prefers the `remarks` field inside `data`
     * over a generic message.
     */
    private suspend fun classifyPennyDropError(e: ResponseException): PennyDropOutcome {
        // An unreadable body becomes empty, so parsing yields null and only the HTTP status
        // decides.
        val body = runCatching { e.response.bodyAsText() }.getOrNull().orEmpty()
        val errorObj = parsePennyDropBody(body)
        val messageCode = (errorObj?.get("message_code") as? JsonPrimitive)?.contentOrNull
        val statusCode = (errorObj?.get("status_code") as? JsonPrimitive)?.intOrNull
        val data = errorObj?.get("data") as? JsonObject
        val accountExists = (data?.get("account_exists") as? JsonPrimitive)?.booleanOrNull
        // Any single signal marks the failure as user-actionable: message_code, body status_code
        // 400/422, HTTP status 400/422, or account_exists false. Anything else, such as 500 or an
        // unparseable body, is treated as transient.
        val isUserActionable = messageCode == "verification_failed" ||
                statusCode == 400 ||
                statusCode == 422 ||
                e.response.status.value == 400 ||
                e.response.status.value == 422 ||
                accountExists == false

        if (!isUserActionable) {
            val transientMessage = (errorObj?.get("message") as? JsonPrimitive)?.contentOrNull
                ?.takeIf { it.isNotBlank() }
                ?: "Bank verification is temporarily unavailable. Please try again."
            return PennyDropOutcome.Error(transientMessage)
        }

        // Blank remarks are ignored, so the fallback message applies.
        val remarks = (data?.get("remarks") as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        val resolvedMessage = remarks
            ?: if (accountExists == false) "Account Not Found" else "We couldn't verify this bank account"
        return PennyDropOutcome.NotVerified(reason = resolvedMessage)
    }

    /**
     * Parses an error body as a JSON object. When its `error` field is a string holding
     * a JSON object, that inner object is returned instead of the outer one, so field reads
     * (`data.remarks`, `message_code`, etc.) see the vendor fields directly.
     */
    private fun parsePennyDropBody(body: String): JsonObject? {
        if (body.isBlank()) return null
        val outer = runCatching { json.decodeFromString(JsonObject.serializer(), body) }.getOrNull() ?: return null
        val errorPrimitive = outer["error"] as? JsonPrimitive
        val errorString = errorPrimitive?.takeIf { it.isString }?.content
        if (errorString != null && errorString.trimStart().startsWith("{")) {
            // Wrapped form: `"error"` carries the real JSON.
            val inner = runCatching {
                json.decodeFromString(JsonObject.serializer(), errorString)
            }.getOrNull()
            // If the inner string fails to parse, the outer object is used.
            if (inner != null) return inner
        }
        // Unwrapped form: the body itself is the vendor response.
        return outer
    }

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
            val docs = ESIGN_DOCUMENTS.map { (formId, esignDocumentId) ->
                ESignDocument(
                    formId = formId,
                    esigndocumentId = esignDocumentId,
                    entityId = entity.id,
                    entityType = entityType,
                    applicantName = applicantName,
                )
            }

            Result.success(
                api.initiateESign(
                    entityType = entityType,
                    entityTypeValue = entityTypeValue,
                    body = ESignInitiateRequest(documents = docs),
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

    /** Look up the open task for this application and approve it. */
    suspend fun approveApplicationTask(): Result<Unit> = try {
        val mobile = session.mobile() ?: error("No active session")
        val entity = store.get(mobile) ?: error("No cached entity to approve")
        val entityType = entity.entityType ?: error("Cached entity missing entityType")
        val entityTypeValue = entity.entityTypeValue ?: error("Cached entity missing entityTypeValue")

        val task = api.fetchTaskByEntity(entityType, entityTypeValue)
        // A blank taskId is treated the same as no task.
        val taskId = task.taskId?.takeIf { it.isNotBlank() }
            ?: error("No pending task found for this application")

        val response = api.approveTask(taskId)
        // A response with an errorId counts as failed even though the call itself returned.
        if (response.errorId != null) {
            error(response.message ?: "Task approval failed")
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /** Re-fetch the application from the server and refresh the local cache. */
    suspend fun fetchApplicationStatus(): Result<EntitySaveResponse> = try {
        val mobile = session.mobile() ?: error("No active session")
        val entity = store.get(mobile) ?: error("No cached entity to fetch")
        val entityType = entity.entityType ?: error("Cached entity missing entityType")
        val entityTypeValue = entity.entityTypeValue ?: error("Cached entity missing entityTypeValue")
        val fresh = api.fetchEntity(entityType, entityTypeValue)
        // The fresh server copy replaces the cached entity for this mobile.
        store.save(mobile, fresh)
        Result.success(fresh)
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /**
     * Send the stage's payload to the server and cache the saved entity once
     * the server reports the stage as completed.
     */
    suspend private inline fun <reified T> submit(
        widgetId: String,
        widgetKey: String,
        body: T,
    ): Result<EntitySaveResponse> = try {
        val mobile = session.mobile() ?: error("No active session")
        // Null when nothing is cached yet, so a first submission goes out without entityDataId.
        val entityDataId = store.get(mobile)?.id

        val response = api.client.post {
            url("${api.baseUrl}api/entity-data/save/v2")
            parameter("widgetId", widgetId)
            // Only attach the id when there is one (re-submission of an
            // existing entity data).
            if (!entityDataId.isNullOrBlank()) {
                parameter("entityDataId", entityDataId)
            }
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body<EntitySaveResponse>()

        // The stage counts as done only when the server marks this widget COMPLETED.
        val thisStageStatus = response.widgetMetadata?.get(widgetKey)?.widgetStatus
        // A non-COMPLETED status throws here, before the cache is saved, so a rejected stage never
        // replaces the cached entity and the caller gets a failure.
        check(thisStageStatus == "COMPLETED") {
            "Stage $widgetKey did not complete on server"
        }

        store.save(mobile, response)
        Result.success(response)
    } catch (e: Exception) {
        Result.failure(Exception(NetworkConfig.parseErrorMessage(e), e))
    }

    /**
     * Pull the applicant's name out of the saved entity data.
     */
    private fun EntitySaveResponse.extractApplicantName(): String? {
        val root = data ?: return null
        // Try Aadhaar display name first, then PAN's name-as-on-card.
        return root.stringAt("aadhaar", "vendorData", "displayFullName")
            ?: root.stringAt("pan", "data", "nameAsOnCard")
            ?: root.stringAt("pan", "vendorData", "rawNameAsOnCard")
    }

    private fun JsonObject.stringAt(vararg path: String): String? {
        var current: JsonObject = this
        // Every key but the last must name a nested object; a non-empty path is required, since
        // path.last() throws on an empty one.
        for (key in path.dropLast(1)) {
            current = current[key] as? JsonObject ?: return null
        }
        val last = current[path.last()] as? JsonPrimitive ?: return null
        // JsonNull and blank strings both give null, so extractApplicantName falls through to the
        // next path; a surrounding-whitespace value comes back trimmed.
        return last.contentOrNull?.trim()?.takeIf { it.isNotBlank() }
    }
}
