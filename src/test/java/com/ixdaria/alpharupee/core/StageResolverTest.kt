/*
 * Checks which stage StageResolver.resumeStage picks from a saved application entity. The cases
 * are: the first unfinished stage in the fixed order; a saved but unverified bank account staying
 * at BANK_ACCOUNT; and, once the account is verified, the status choosing between ESIGN and
 * COMPLETED. The entity helper marks each given stage's widget COMPLETED at version 1. When
 * bankVerified is given, it also nests the bank account's isVerified flag in data.
 */
package com.ixdaria.alpharupee.core

import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.WidgetMeta
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StageResolverTest {
    /**
     * Every stage up to and including the loan offer, spread into the later entities.
     */
    private val untilLoanOffer = arrayOf(AppStage.PAN, AppStage.AADHAAR, AppStage.SELFIE, AppStage.BASIC_INFORMATION, AppStage.LOAN_OFFER)

    private fun entity(vararg completed: AppStage, bankVerified: Boolean? = null, status: String? = null) = EntitySaveResponse(
        id = "app-1",
        status = status,
        widgetMetadata = completed.associate { it.widgetKey to WidgetMeta(1, "COMPLETED") },
        data = bankVerified?.let { verified ->
            buildJsonObject {
                putJsonObject("alrpBankAccount") {
                    putJsonObject("alrpBankAccount") {
                        putJsonObject("bankAccount") { putJsonObject("isVerified") { put("value", verified) } }
                    }
                }
            }
        },
    )

    @Test
    fun theFirstUnfinishedStageInOrderIsResumed() {
        // With no entity at all, the application starts at PAN.
        assertEquals(AppStage.PAN, StageResolver.resumeStage(null))
        // Basic information is completed, but the missing selfie comes earlier in the order, so
        // SELFIE is resumed.
        assertEquals(AppStage.SELFIE, StageResolver.resumeStage(entity(AppStage.PAN, AppStage.AADHAAR, AppStage.BASIC_INFORMATION)))
    }

    @Test
    fun aSavedBankAccountStaysPendingUntilItIsVerified() {
        val saved = entity(*untilLoanOffer, AppStage.BANK_ACCOUNT, bankVerified = false)
        assertEquals(AppStage.BANK_ACCOUNT, StageResolver.resumeStage(saved))
    }

    @Test
    fun eSignFollowsAVerifiedAccountUntilTheLoanIsSignedOrPaidOut() {
        val verified = entity(*untilLoanOffer, AppStage.BANK_ACCOUNT, bankVerified = true, status = "OFFER_GENERATED")
        assertEquals(AppStage.ESIGN, StageResolver.resumeStage(verified))
        // Status "disbursed" in lower case still gives COMPLETED.
        assertEquals(AppStage.COMPLETED, StageResolver.resumeStage(verified.copy(status = "disbursed")))
    }
}
