package com.ixdaria.alpharupee.application

import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportRequest
import com.ixdaria.alpharupee.loan.data.dto.RepaymentReportResponse
import com.ixdaria.alpharupee.network.EntityDataApi
import com.ixdaria.alpharupee.verification.NetworkConfig

// Suspend calls that fetch repayment reports, SOA, payment receipts and NOC
// documents from the API, wrapping each outcome in a Result. Failures carry the
// message parsed by NetworkConfig and keep the original exception as cause.
class ApplicationRepository {

    companion object

    /**
     * The Retrofit service is created once per repository instance and reused by all four calls.
     */
    private val api = NetworkConfig.entityDataRetrofit.create(EntityDataApi::class.java)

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
            Result.success(api.downloadStateOfAccounts(accountId))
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
}
