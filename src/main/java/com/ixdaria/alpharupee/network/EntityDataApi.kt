package com.ixdaria.alpharupee.network

import com.ixdaria.alpharupee.bank.data.dto.BankAccount
import com.ixdaria.alpharupee.bank.data.dto.PennyDropRequest
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateRequest
import com.ixdaria.alpharupee.esign.data.dto.ESignInitiateResponse
import com.ixdaria.alpharupee.esign.data.dto.SignedDocumentResponse
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsResponse
import com.ixdaria.alpharupee.loan.data.dto.OverdueLoan
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportResponse
import com.ixdaria.alpharupee.loan.data.dto.StaticReportRequest
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.EntitySearchResponse
import com.ixdaria.alpharupee.workflow.data.dto.TaskApproveRequest
import com.ixdaria.alpharupee.workflow.data.dto.TaskApproveResponse
import com.ixdaria.alpharupee.workflow.data.dto.WorkflowTaskResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Typed HTTP calls against the backend at [baseUrl], sent over the shared [client].
 */
class EntityDataApi(
    val client: HttpClient,
    val baseUrl: String,
) {

    // ---- Verification ----

    suspend fun searchApplicationsByOwner(mobile: String): EntitySearchResponse =
        client.get(baseUrl + "api/entity-data/search") {
            // The URL is built by plain string concatenation, so baseUrl must end with a slash for
            // the path to join. The filter values go out as literal text with an "eq:" prefix, and
            // page 0 with size 1 asks only for the first page holding a single result.
            parameter("entityType", "eq:LOAN-APPLICATION")
            parameter("productCategory", "eq:ALRP")
            parameter("page", "0")
            parameter("size", "1")
            // The mobile value is put into the filter unchanged; for example "9000000000" is sent
            // as ownedBy=eq:9000000000.
            parameter("ownedBy", "eq:$mobile")
        }.body()

    /**
     * Save a widget's data; callers pass the `@Serializable` payload as [body]. [entityDataId] is
     * sent only when non-blank.
     */
    suspend inline fun <reified TBody> saveWidget(
        widgetId: String,
        entityDataId: String?,
        body: TBody,
    ): EntitySaveResponse =
        client.post(baseUrl + "api/entity-data/save/v2") {
            parameter("widgetId", widgetId)
            // A null, empty or whitespace-only id leaves the parameter out entirely, so the same
            // call serves both a first save and a save against an existing entity.
            if (!entityDataId.isNullOrBlank()) parameter("entityDataId", entityDataId)
            // The JSON content type is set before setBody so that content negotiation serializes
            // the reified TBody as JSON rather than failing on a non-text body.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    // ---- Loan ----

    /** The server may answer with a list or a single object; both are returned as a list. */
    suspend fun fetchLoanDetails(userId: String): List<LoanDetailsResponse> {
        // The body is read as a generic JsonElement first, so its shape can be checked before it
        // is mapped to the DTO.
        val element = client.get(baseUrl + "api/loans/detailed/all") {
            parameter("userId", userId)
        }.body<JsonElement>()
        // Decoding uses the shared NetworkConfig.json instance, so its settings, not the client's,
        // decide how unknown or missing fields are handled.
        val json = NetworkConfig.json
        // An array decodes to a list of the same length, and an object decodes to a one-element
        // list; a primitive or JSON null gives an empty list rather than an error.
        return when (element) {
            is JsonArray -> json.decodeFromJsonElement(
                ListSerializer(LoanDetailsResponse.serializer()),
                element,
            )
            is JsonObject -> listOf(json.decodeFromJsonElement(LoanDetailsResponse.serializer(), element))
            else -> emptyList()
        }
    }

    suspend fun fetchSingleLoanDetails(userId: String, accountNumber: String): LoanDetailsResponse =
        client.get(baseUrl + "api/loans/loan-details") {
            parameter("userId", userId)
            parameter("accountNumber", accountNumber)
        }.body()

    /**
     * Unlike fetchLoanDetails, the body is decoded straight into a list, so this call expects the
     * response to be a JSON array.
     */
    suspend fun fetchOverdueLoans(userId: String): List<OverdueLoan> =
        client.get(baseUrl + "api/loans/overdue") {
            parameter("userId", userId)
        }.body()

    /**
     * The request object is serialized as the JSON body, and the reply is decoded into
     * RepaymentReportResponse.
     */
    suspend fun submitRepaymentReport(body: RepaymentReportRequest): RepaymentReportResponse {
        return client.post(baseUrl + "api/lms/repayment/reports") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    /** Download the Statement of Account for an account as raw bytes. */
    suspend fun downloadStatementOfAccount(accountId: String): ByteArray {
        // Asking for a ByteArray returns the raw response bytes with no JSON decoding. The id is
        // joined by concatenation, so it must already be usable as a path segment.
        return client.get(baseUrl + "api/lms/download/reports/StatementOfAccount/" + accountId).body()
    }

    /** Download the NOC report for an account as raw bytes. */
    suspend fun downloadNocReport(accountId: String): ByteArray {
        return client.get(baseUrl + "api/lms/download/reports/NOCReport/" + accountId).body()
    }

    /** Fetch the signed loan-agreement document for an account. */
    suspend fun fetchLoanAgreementSignedDocument(accountId: String): SignedDocumentResponse =
        client.get(baseUrl + "api/esign/lorlavex/signed-document/" + accountId).body()

    /** Download a payment receipt by its transaction id as raw bytes. */
    suspend fun downloadPaymentReceipt(transactionId: String): ByteArray =
        client.get(baseUrl + "api/lms/dowload/receipt/" + transactionId).body()

    /**
     * Fetch the signed-document envelope for an entity `(entityType, entityValue)`.
     */
    suspend fun fetchSignedDocument(
        entityType: String,
        entityValue: String,
    ): SignedDocumentResponse =
        client.get {
            // takeFrom parses the whole base-plus-path string into the URL builder, and the two
            // values are then added as separate, percent-encoded path segments. For example,
            // "LOAN" and "A1" give .../signed-document/LOAN/A1.
            url {
                takeFrom(baseUrl + "api/esign/lorlavex/signed-document")
                appendPathSegments(entityType, entityValue)
            }
        }.body()

    // ---- ESign ----

    suspend fun initiateESign(
        entityType: String,
        entityTypeValue: String,
        body: ESignInitiateRequest,
        multisigner: Boolean = false,
        provider: String = "LORLAVEX",
    ): ESignInitiateResponse =
        client.post {
            url {
                takeFrom(baseUrl + "api/esign/initiateESign")
                // The path segments are appended before the query parameters are added to the same
                // builder, so the query always follows the full path.
                appendPathSegments(entityType, entityTypeValue)
                // The flag goes out as the text "true" or "false". The defaults send
                // multisigner=false and provider=LORLAVEX.
                parameters.append("multisigner", multisigner.toString())
                parameters.append("provider", provider)
            }
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun pennyDrop(
        entityType: String,
        entityTypeValue: String,
        vendor: String,
        body: PennyDropRequest,
    ): List<BankAccount> =
        client.post {
            // This uses the same path layout as initiateESign, and the vendor string is added as a
            // query parameter.
            url {
                takeFrom(baseUrl + "api/application/penny-drop")
                appendPathSegments(entityType, entityTypeValue)
                parameters.append("vendor", vendor)
            }
            contentType(ContentType.Application.Json)
            // The reply is decoded into a list of BankAccount, so a response holding several
            // accounts keeps them all.
            setBody(body)
        }.body()

    suspend fun generateStaticReport(
        entityType: String,
        entityTypeValue: String,
        body: StaticReportRequest,
    ): UploadedFile =
        client.post {
            // The body is sent to a fixed report path with the entity segments appended, and the
            // reply is decoded into an UploadedFile.
            url {
                takeFrom(baseUrl + "api/report-queue/reports/download/static")
                appendPathSegments(entityType, entityTypeValue)
            }
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun downloadFile(
        fileId: String,
    ): ByteArray =
        client.get {
            url {
                takeFrom(baseUrl + "api/files/stream")
                // A single fileId segment is appended, and the streamed body is collected into one
                // ByteArray in memory.
                appendPathSegments(fileId)
            }
        }.body()

    /**
     * The body is typed as EntitySaveResponse, which is the same type that fetchEntity and
     * saveWidget return, so a result from either can be posted back here.
     */
    suspend fun submitApplication(
        entityType: String,
        entityTypeValue: String,
        body: EntitySaveResponse,
    ): EntitySaveResponse {
        // Only the entity type and value are printed to standard output; the request body is not.
        println("ENTITY_API: POST submit to $entityType/$entityTypeValue")
        return client.post {
            url {
                takeFrom(baseUrl + "api/entity-data/submit")
                appendPathSegments(entityType, entityTypeValue)
            }
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
    }

    suspend fun fetchEntity(
        entityType: String,
        entityTypeValue: String,
    ): EntitySaveResponse {
        return client.get {
            url {
                // This uses the same path layout as submitApplication, but with GET and no request
                // body.
                takeFrom(baseUrl + "api/entity-data/fetch")
                appendPathSegments(entityType, entityTypeValue)
            }
            contentType(ContentType.Application.Json)
        }.body()
    }

    suspend fun reverseGeocode(
        lat: Double,
        lon: Double,
    ): ReverseGeocodingResponse {
        return client.get(baseUrl + "api/application/external/googlemaps/geocode/reverse") {
            // The Double coordinates are converted to text for the query; for example, 12.5 and
            // 77.25 are sent as "12.5" and "77.25".
            parameter("lat", lat)
            parameter("lan", lon)
        }.body()
    }

    // ---- Workflow ----

    /** Fetch the current workflow task for an entity. */
    suspend fun fetchTaskByEntity(entityType: String, entityValue: String): WorkflowTaskResponse =
        client.get(baseUrl + "api/workflow/tasks/by-entity") {
            // Unlike the ESign calls, the entity type and value are sent here as query parameters
            // rather than as path segments.
            parameter("entityType", entityType)
            parameter("entityValue", entityValue)
        }.body()

    /** Approve the current workflow task. */
    suspend fun approveTask(taskId: String): TaskApproveResponse =
        client.post(baseUrl + "api/workflow/task/approve") {
            contentType(ContentType.Application.Json)
            // The task id is wrapped in a TaskApproveRequest and serialized as the JSON body
            // instead of being placed in the URL.
            setBody(TaskApproveRequest(taskId))
        }.body()
}
