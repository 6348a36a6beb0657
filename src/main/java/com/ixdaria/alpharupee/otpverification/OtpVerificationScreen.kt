/*
 * Draws the OTP entry step from an OtpVerificationUiState: where the code was sent, one input
 * field, the attempts left, the resend or lock line, and the Verify button. Typed input is reduced
 * to digits and passed up through onOtpChange as a list of six one-character strings. The caller
 * turns that list back into state.otpCode, which the field shows. Verifying and resending are only
 * lambdas here. Locking, timers and the success text all come from the state passed in.
 */
package com.ixdaria.alpharupee.otpverification

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The six-digit code goes in one field and is handed on as six boxes; resend is offered when the
 * timer has run out and the number is not locked.
 */
@Composable
fun OtpVerificationScreen(
    state: OtpVerificationUiState,
    onBackClick: () -> Unit,
    onOtpChange: (List<String>) -> Unit,
    onVerifyClick: () -> Unit,
    onResendClick: () -> Unit,
    onRaiseTokenRequestClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onRaiseTokenRequestClick) { Text("Need help?") }
        }
        Text("Verify OTP", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // The destination combines the selected country's flag and calling code with the masked
        // number, so the full number is never printed here.
        Text(
            "Sent to ${state.selectedCountry.flagEmoji} ${state.selectedCountry.callingCode} ${state.maskedMobileNumber}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The field shows state.otpCode, not local text, so a keystroke appears only after the
        // caller applies the list from onOtpChange. Non-digits are dropped, anything past six
        // digits is cut, and the rest is padded with empty strings. Typing "12a34" gives
        // ["1","2","3","4","",""]. Pasting eight digits keeps the first six.
        OutlinedTextField(
            value = state.otpCode,
            onValueChange = { typed ->
                val digits = typed.filter { it.isDigit() }.take(6)
                onOtpChange(List(6) { i -> digits.getOrNull(i)?.toString() ?: "" })
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("6-digit OTP") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            isError = state.errorMessage != null,
            supportingText = state.errorMessage?.let { { Text(it) } },
        )
        // verifyAttemptsLeft is shown as given, including zero.
        Text("Attempts left: ${state.verifyAttemptsLeft}", style = MaterialTheme.typography.bodySmall)

        // The first matching branch wins. A lock hides the resend offer even when canResendOtp is
        // true, and the countdown shows only when neither holds.
        when {
            state.isBlocked -> Text(
                "Locked. Try again in ${state.blockRemainingSeconds} sec.",
                color = MaterialTheme.colorScheme.error,
            )
            state.canResendOtp -> Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Didn't get it? (${state.resendAttemptsLeft} resends left)")
                TextButton(onClick = onResendClick, content = resendOtpButtonContent)
            }
            else -> Text("Resend OTP in ${state.resendTimer} s", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        if (state.verificationSuccess) {
            // With no account info the line reads just "Verified". Otherwise the display name is
            // appended after a dash.
            Text("Verified${state.accountInfo?.let { " — welcome, ${it.displayFullName}" } ?: ""}")
        }

        // Verify needs a complete code, no request in flight and no lock, so a partly typed code
        // keeps it disabled.
        Button(
            onClick = onVerifyClick,
            enabled = state.isOtpComplete && !state.isLoading && !state.isBlocked,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While loading, a 20 dp spinner replaces the label inside the button.
            if (state.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Verify")
            }
        }
    }
}
