/*
 * Renders the onboarding list from an OnboardingUiState: a header giving the number of steps, one
 * row for each step, a progress indicator while loading, and the Continue and optional Skip
 * buttons. The screen keeps no state of its own. Every click goes straight to the caller's
 * lambdas, and the display changes only when a new state is passed in.
 */
package com.ixdaria.alpharupee.onboarding

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Lists the steps ahead; a completed step shows a check mark. Skip is shown only when handed.
 */
@Composable
fun OnboardingScreen(
    state: OnboardingUiState,
    onContinueClick: () -> Unit,
    onSkipClick: (() -> Unit)?,
    onSupportClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The scroll modifier comes before padding, so the 24 dp padding scrolls with the content.
    // spacedBy puts 16 dp between the children.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The headline counts state.steps.size, so four steps read "Get a loan in 4 steps".
            // weight(1f) gives the title whatever width the Support button leaves.
            Text(
                "Get a loan in ${state.steps.size} steps",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onSupportClick) { Text("Support") }
        }
        state.steps.forEachIndexed { index, step ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A completed step swaps its own icon for the check mark. The icon has no content
                // description, so the step's numbered title carries the meaning.
                Icon(
                    if (step.isCompleted) Icons.Filled.CheckCircle else step.icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Column(Modifier.padding(start = 16.dp)) {
                    // The index starts at zero, so the first step reads "1. " before its title.
                    Text("${index + 1}. ${step.title}", fontWeight = FontWeight.SemiBold)
                    Text(step.description, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        if (state.isLoading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        // Continue stays visible while loading and is enabled only by state.canContinue.
        Button(onClick = onContinueClick, enabled = state.canContinue, modifier = Modifier.fillMaxWidth()) {
            Text("Continue")
        }
        // A null lambda hides the Skip button instead of disabling it.
        if (onSkipClick != null) {
            TextButton(onClick = onSkipClick, modifier = Modifier.fillMaxWidth()) { Text("Skip for now") }
        }
    }
}
