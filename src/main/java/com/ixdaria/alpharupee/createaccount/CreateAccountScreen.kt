/*
 * Mobile sign-in form that renders CreateAccountUiState and passes edits back through callbacks.
 * The two consent boxes keep their own saveable state here and also report each change upward. Get
 * OTP is enabled only when the state allows the number, both boxes are ticked, nothing is loading
 * and login is not blocked. A blocked login also shows the remaining seconds. The state's channel
 * flags are listed on one line.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Mobile number sign-in. The consent boxes are kept here; Get OTP is offered once the number is
 * valid for the country and both boxes are ticked, and reports whether the terms were accepted.
 */
@Composable
fun CreateAccountScreen(
    state: CreateAccountUiState,
    onMobileNumberChange: (String) -> Unit,
    onCountrySelect: (Country) -> Unit,
    onPrivacyPolicyAcceptedChange: (Boolean) -> Unit,
    onTermsAndConditionsAcceptedChange: (Boolean) -> Unit,
    onPrivacyPolicyClick: () -> Unit,
    onGetOtpClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // rememberSaveable keeps the ticks across configuration changes such as rotation. These local
    // values, not the caller's copy, drive the checkboxes and the Get OTP check.
    var privacyAccepted by rememberSaveable { mutableStateOf(false) }
    var termsAccepted by rememberSaveable { mutableStateOf(false) }
    // accepted is true only when both boxes are ticked, for example privacy ticked and terms not
    // gives false.
    val accepted = privacyAccepted && termsAccepted

    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Enter your mobile number", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text("We will send you an OTP to verify it.", color = MaterialTheme.colorScheme.onSurfaceVariant)

        OutlinedTextField(
            value = state.mobileNumber,
            onValueChange = onMobileNumberChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Mobile number") },
            placeholder = ComposableSingletonsCreateAccountScreen.mobileNumberPlaceholder,
            leadingIcon = { CountrySelector(state.selectedCountry, onCountrySelect) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            isError = state.errorMessage != null,
            supportingText = state.errorMessage?.let { { Text(it) } },
        )
        Text("Country: ${state.selectedCountry.name}", style = MaterialTheme.typography.bodySmall)

        // The message shows blockRemainingSeconds as given, so the countdown only moves when the
        // state is updated.
        if (state.isBlocked) {
            Text(
                "Login locked. Try again in ${state.blockRemainingSeconds} sec.",
                color = MaterialTheme.colorScheme.error,
            )
        }

        // With WhatsApp and phone call on and e-mail off, the line reads "Updates by: WhatsApp,
        // Phone call". With all three off, ifEmpty gives "none".
        val channels = listOfNotNull(
            "WhatsApp".takeIf { state.whatsappEnabled },
            "Email".takeIf { state.emailEnabled },
            "Phone call".takeIf { state.phoneCallEnabled },
        )
        Text(
            "Updates by: ${channels.joinToString().ifEmpty { "none" }}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each tick updates the local flag first and then reports it, so the box responds even
            // if the caller ignores the callback.
            Checkbox(checked = privacyAccepted, onCheckedChange = {
                privacyAccepted = it
                onPrivacyPolicyAcceptedChange(it)
            })
            Text("I agree to the")
            TextButton(onClick = onPrivacyPolicyClick) { Text("Privacy Policy") }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = termsAccepted, onCheckedChange = {
                termsAccepted = it
                onTermsAndConditionsAcceptedChange(it)
            })
            Text("I accept the Terms & Conditions")
        }

        Button(
            onClick = { onGetOtpClick(accepted) },
            enabled = state.isGetOtpEnabled && accepted && !state.isLoading && !state.isBlocked,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The spinner replaces the label while loading, and the button is disabled then as
            // well.
            if (state.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Get OTP")
            }
        }
    }
}
