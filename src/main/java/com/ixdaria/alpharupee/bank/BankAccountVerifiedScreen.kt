/*
 * Confirmation page in a non-scrolling ScreenFrame with a Help text button. It shows the holder
 * name and account number it is given, any error, and Continue.
 */
package com.ixdaria.alpharupee.bank

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ixdaria.alpharupee.core.LoadingButton
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.theme.AppTheme

/** The penny drop verified the account: shows its holder and number; Continue saves it. */
@Composable
fun BankAccountVerifiedScreen(
    bankHolderName: String,
    bankAccountNumber: String,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
    isLoading: Boolean,
    error: String?,
) {
    // supportLabel turns the support icon into a Help text button, and scroll = false keeps the
    // column fixed.
    ScreenFrame("Bank account verified", null, onBackClick, onSupportClick, supportLabel = "Help", scroll = false) {
        Text("Your account is verified", style = MaterialTheme.typography.headlineSmall, color = AppTheme.extendedColors.success)
        Text("Account holder: $bankHolderName")
        Text("Account number: $bankAccountNumber")
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // LoadingButton is disabled while isLoading, so Continue cannot be tapped again while a
        // save is in progress.
        LoadingButton("Continue", isLoading, onContinueClick)
    }
}
