package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.basicinformation.data.dto.FinancialIntentVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.PersonalIdentityVendorData
import com.ixdaria.alpharupee.basicinformation.data.dto.ReferenceDetailsVendorData
import com.ixdaria.alpharupee.core.AppStage
import com.ixdaria.alpharupee.loan.data.dto.StaticReportDocument
import com.ixdaria.alpharupee.loan.data.dto.StaticReportRequest
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.network.FileUploadApi
import com.ixdaria.alpharupee.network.UploadedFile
import com.ixdaria.alpharupee.selfie.data.dto.SelfieVendorData
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.AadhaarVendorData
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.PanVendorData
import io.ktor.http.ContentType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class ApplicationRepository(
    private val api: EntityDataApi,
    private val fileApi: FileUploadApi,
    private val json: Json,
) {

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
        val applicantName = extractApplicantName(response) ?: error("Applicant name not available yet")
        // One document is built per configured pair, in list order. All of them share the entity
        // id as reference number, the entity type and the applicant name.
        val documents = LOAN_OFFER_KFS_DOCUMENTS.map { (type, requestName) ->
            StaticReportDocument(
                documentType = type,
                documentRequestName = requestName,
                referenceNumber = response.id,
                referenceType = entityType,
                nameWithSpace = applicantName,
            )
        }
        // Generation must come first because the download is keyed by the id of the file it
        // returns.
        val file = api.generateStaticReport(entityType, entityTypeValue, StaticReportRequest(documents))
        val fileName = file.fileName
        Result.success(DownloadedReport(fileName, api.downloadFile(file.id)))
    } catch (e: Exception) {
        val message = NetworkConfig.parseErrorMessage(e)
        // The original exception stays attached as the cause, while the message is the parsed
        // server text.
        Result.failure(Exception(message, e))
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

    companion object {
        // (documentType, documentRequestName) pairs requested in the loan-offer KFS report.
        private val LOAN_OFFER_KFS_DOCUMENTS: List<Pair<Int, String>> = emptyList()
    }

}
