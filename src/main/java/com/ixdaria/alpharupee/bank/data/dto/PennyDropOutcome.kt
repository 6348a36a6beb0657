package com.ixdaria.alpharupee.bank.data.dto

/**
 * Result of a penny-drop bank account verification.
 */
sealed interface PennyDropOutcome {

    /** Account came back verified. */
    data class Verified(val account: BankAccount) : PennyDropOutcome

    /** Verification ran but the account was not verified; [reason] says why. */
    data class NotVerified(val reason: String) : PennyDropOutcome

    /** Verification could not be completed. */
    data class Error(val message: String) : PennyDropOutcome
}
