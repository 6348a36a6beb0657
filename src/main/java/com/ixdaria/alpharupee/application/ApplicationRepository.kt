package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.data.local.EntityDataStore
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.loan.data.dto.LoanDetailsResponse
import com.ixdaria.alpharupee.loan.data.dto.OverdueLoan
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.network.FileUploadApi
import com.ixdaria.alpharupee.verification.NetworkConfig
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import kotlinx.serialization.json.Json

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
        private val ESIGN_DOCUMENTS = listOf(
            106 to "Loan Agreement",
            107 to "Sanction Letter"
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

}
