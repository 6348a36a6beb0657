/*
 * Checks the bank-information state once per call: when it reports a save, the view model is told
 * the save was handled and the BankAccountVerified KYC child is finished.
 */
package com.ixdaria.alpharupee.navigation

import androidx.compose.runtime.State

import com.ixdaria.alpharupee.bank.BankInformationUiState
import com.ixdaria.alpharupee.bank.BankInformationViewModel
import com.ixdaria.alpharupee.navigation.decompose.KycComponent

internal fun bankAccountVerifiedNavigationEffect(
    bankInformationViewModel: BankInformationViewModel,
    kycInstance: KycComponent.Child,
    bankUiState: State<BankInformationUiState>,
) {
    // Nothing happens unless isSaved is true; when it is, kycInstance must be the
    // BankAccountVerified child, or the cast throws.
    if (bankUiState.value.isSaved) {
        bankInformationViewModel.onSavedNavigationHandled()
        (kycInstance as KycComponent.Child.BankAccountVerified).component.onFinished()
    }
}
