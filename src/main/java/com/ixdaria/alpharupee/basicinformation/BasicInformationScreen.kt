/*
 * Basic information form, step 5 of 7, bound to BasicInformationViewModel. It loads saved data on
 * entry and draws the financial, address and reference sections. A field shows as in error when
 * its key is in state.fieldErrors. Choice fields pick from fixed lists, and Input fields take
 * single-line text with a chosen keyboard. Edits reach the view model through a remembered
 * listener object or a method reference. The location button runs fetchCurrentLocation in a
 * coroutine tied to this screen, and Submit calls onContinue.
 */
package com.ixdaria.alpharupee.basicinformation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.ixdaria.alpharupee.core.ScreenFrame
import com.ixdaria.alpharupee.verification.KycStatus
import kotlinx.coroutines.launch

/**
 * Choice hands the chosen string itself to its listener, so these display texts are the values
 * passed on.
 */
private val EMPLOYMENT_TYPES = listOf("Salaried", "Self-employed", "Business owner", "Student", "Retired")
private val INCOME_MODES = listOf("Bank transfer", "Cheque", "Cash")
private val LOAN_PURPOSES = listOf("Personal", "Medical", "Education", "Travel", "Home improvement", "Other")
private val RELATIONSHIPS = listOf("Father", "Mother", "Spouse", "Sibling", "Friend", "Colleague")
/**
 * "No" is listed first, so the menu shows it above "Yes".
 */
private val YES_NO = listOf("No", "Yes")

/**
 * Basic information step: the form, filled from saved data, with the PIN code from the current
 * location on request. Continue validates, saves and submits the application; the move to the
 * next step comes from the view model's events.
 */
@Composable
fun BasicInformationScreen(
    viewModel: BasicInformationViewModel,
    onBackClick: () -> Unit,
    onSupportClick: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    // The Unit key runs loadData once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadData() }
    ScreenFrame("Basic information", "Step 5 of 7", onBackClick, onSupportClick) {
        Text("Financial details", style = MaterialTheme.typography.titleMedium)
        // remember keeps one listener instance across recompositions. The string key tested
        // against fieldErrors must match the key the view model uses, or the field never shows an
        // error.
        Choice("Employment type", state.employmentType, EMPLOYMENT_TYPES, "employmentType" in state.fieldErrors, remember { EmploymentTypeChangeListener(viewModel) })
        Choice("Income mode", state.incomeMode, INCOME_MODES, "incomeMode" in state.fieldErrors, remember { IncomeModeChangeListener(viewModel) })
        Input("Monthly income (₹)", state.monthlyIncome, "monthlyIncome" in state.fieldErrors, KeyboardType.Number, remember { MonthlyIncomeChangeListener(viewModel) })
        Choice("Politically exposed person", state.politicallyExposed, YES_NO, "politicallyExposed" in state.fieldErrors, remember { PoliticallyExposedChangeListener(viewModel) })
        Choice("Loan purpose", state.loanPurpose, LOAN_PURPOSES, "loanPurpose" in state.fieldErrors, remember { LoanPurposeChangeListener(viewModel) })

        Text("Current address", style = MaterialTheme.typography.titleMedium)
        // isError is always false here, so the address field is never flagged, whatever
        // fieldErrors holds.
        Input("Address", state.currentAddress, false, KeyboardType.Text, viewModel::onCurrentAddressChange)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                Input("PIN code", state.pinCode, "pinCode" in state.fieldErrors, KeyboardType.Number, viewModel::onPinCodeChange)
            }
            // The scope comes from rememberCoroutineScope and is cancelled when the screen leaves
            // composition, which stops a location lookup that is still running.
            IconButton(onClick = { scope.launch { fetchCurrentLocation(viewModel) } }) {
                Icon(Icons.Filled.MyLocation, contentDescription = "Use current location")
            }
        }

        Text("Reference", style = MaterialTheme.typography.titleMedium)
        Input("Full name", state.fullName, "fullName" in state.fieldErrors, KeyboardType.Text, remember { FullNameChangeListener(viewModel) })
        Choice("Relationship", state.relationship, RELATIONSHIPS, "relationship" in state.fieldErrors, remember { RelationshipChangeListener(viewModel) })
        Input("Mobile number", state.refMobileNumber, "refMobileNumber" in state.fieldErrors, KeyboardType.Phone, viewModel::onRefMobileChange)

        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = state.termsAccepted, onCheckedChange = viewModel::onTermsAcceptedChange)
            Text("I confirm these details are correct and accept the terms and conditions")
        }
        if (state.basicInformationCompleted) Text("Saved", color = MaterialTheme.colorScheme.primary)
        // One spinner covers both loading and submitting, and KycStatus also shows the error.
        KycStatus(state.isLoading || state.isSubmitting, state.error)
        // Checking the fields and the terms box is left to onContinue, and the button looks only
        // at isLoading.
        Button(onClick = { viewModel.onContinue() }, enabled = !state.isLoading, modifier = Modifier.fillMaxWidth()) {
            Text("Submit application")
        }
    }
}

@Composable
private fun Input(label: String, value: String, isError: Boolean, keyboard: KeyboardType, onChange: (String) -> Unit) {
    // The keyboard type only picks the soft keyboard and does not filter characters, so a number
    // field can still receive other text.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        isError = isError,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** A read-only field whose value is picked from [options] in a menu. */
@Composable
private fun Choice(label: String, value: String, options: List<String>, isError: Boolean, onSelect: (String) -> Unit) {
    // Each Choice has its own open flag, so menus open separately, and a pick or a dismiss closes
    // the one that is open.
    var open by remember { mutableStateOf(false) }
    Box {
        // The field is read-only, and only the trailing icon opens the menu; tapping the text area
        // does nothing.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            isError = isError,
            trailingIcon = {
                IconButton(onClick = { open = true }) { Icon(Icons.Filled.ArrowDropDown, contentDescription = "Choose $label") }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Dismissing, for example by tapping outside, closes the menu without calling onSelect, so
        // the value stays as it was.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelect(option); open = false })
            }
        }
    }
}
