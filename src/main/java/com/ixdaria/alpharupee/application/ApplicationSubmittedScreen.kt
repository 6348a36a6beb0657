/*
 * Post-submission screen in a ScreenFrame with no step label, driven by the view model's collected
 * state. It adds a pending note while isDecisionPending is true and leaves loading and error
 * display to KycStatus. Check status calls only onRefreshClicked, and whatever that changes comes
 * back through state. Done, back and support are passed to the caller.
 */
package com.ixdaria.alpharupee.application

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.verification.KycStatus

/**
 * Shown after the application is submitted while its status is fetched; the decision decides
 * where the flow goes next (through the view model's events).
 */
@Composable
fun ApplicationSubmittedScreen(
    viewModel: ApplicationSubmittedViewModel,
    onBackClick: () -> Unit,
    onDoneClick: () -> Unit,
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val state by viewModel.state.collectAsState()
    ScreenFrame("Application submitted", null, onBackClick, onSupportClick, modifier) {
        Text("Thank you. Your application has been submitted and is being reviewed.")
        // The thank-you text above is always shown, and this line is added only while the decision
        // is pending.
        if (state.isDecisionPending) Text("The decision is still pending. We will let you know.")
        KycStatus(state.isLoading, state.error)
        OutlinedButton(onClick = { viewModel.onRefreshClicked() }, modifier = Modifier.fillMaxWidth()) { Text("Check status") }
        Button(onClick = onDoneClick, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
