/*
 * Holds the state of a basic-information form: reference-contact, financial and personal inputs
 * stored as strings, an edited flag per section, loading, submitting and prefill status, terms
 * acceptance, field errors and an optional error message; the defaults describe an empty, idle
 * form.
 */
package com.ixdaria.alpharupee.basicinformation

/**
 * As a data class, it compares equal when every field matches, and copy() changes single fields
 * while keeping all the others.
 */
data class BasicInformationUiState(
    val fullName: String = "",
    val refMobileNumber: String = "",
    val relationship: String = "",
    val referenceEdited: Boolean = false,
    val loanPurpose: String = "",
    val incomeMode: String = "",
    val employmentType: String = "",
    val monthlyIncome: String = "",
    val financialEdited: Boolean = false,
    val politicallyExposed: String = "",
    val currentAddress: String = "",
    val pinCode: String = "",
    val personalEdited: Boolean = false,
    val isPrefilled: Boolean = false,
    val isAlreadySaved: Boolean = false,
    val basicInformationCompleted: Boolean = false,
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val termsAccepted: Boolean = false,
    val fieldErrors: Set<String> = emptySet(),
    val error: String? = null,
)
