/*
 * Fixed order of onboarding stages, each tied to a widget key string; next and previous walk that
 * order one step at a time from PAN to COMPLETED.
 */
package com.ixdaria.alpharupee.core

import kotlinx.serialization.Serializable

@Serializable
enum class AppStage(val widgetKey: String) {
    PAN("pan"),
    AADHAAR("aadhaar"),
    SELFIE("livecapture"),
    BASIC_INFORMATION("basicInformation"),
    LOAN_OFFER("alrpLoanDetails"),
    BANK_ACCOUNT("alrpBankAccount"),
    ESIGN("esign"),
    /**
     * Terminal stage: next() returns it unchanged, so repeated advancing stops here.
     */
    COMPLETED("__done__");

    fun next(): AppStage = when (this) {
        PAN -> AADHAAR
        AADHAAR -> SELFIE
        SELFIE -> BASIC_INFORMATION
        BASIC_INFORMATION -> LOAN_OFFER
        LOAN_OFFER -> BANK_ACCOUNT
        BANK_ACCOUNT -> ESIGN
        ESIGN -> COMPLETED
        COMPLETED -> COMPLETED
    }

    /**
     * Only PAN has no predecessor, hence the nullable return.
     */
    fun previous(): AppStage? = when (this) {
        PAN -> null
        AADHAAR -> PAN
        SELFIE -> AADHAAR
        BASIC_INFORMATION -> SELFIE
        LOAN_OFFER -> BASIC_INFORMATION
        BANK_ACCOUNT -> LOAN_OFFER
        ESIGN -> BANK_ACCOUNT
        COMPLETED -> ESIGN
    }
}
