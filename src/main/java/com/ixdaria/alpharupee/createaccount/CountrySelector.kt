/*
 * Country picker. A button shows the selected country's flag and calling code and opens a dialog.
 * The dialog has a search field over getDefaultCountries(), which is read once and remembered. The
 * list is filtered on each recomposition: case-insensitively on name and code, and by plain
 * substring on the calling code. Picking a row reports the country through onCountrySelect, clears
 * the query and closes the dialog. Cancel or a dismiss only closes it and keeps the typed query
 * for the next opening.
 */
package com.ixdaria.alpharupee.createaccount

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the selected country's flag and calling code; a tap opens a searchable list of
 * getDefaultCountries(), matched on name, code or calling code.
 */
@Composable
fun CountrySelector(
    selectedCountry: Country,
    onCountrySelect: (Country) -> Unit,
    modifier: Modifier = Modifier,
) {
    var open by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    // remember keeps the list for as long as this selector stays in composition.
    val countries = remember { getDefaultCountries() }

    TextButton(onClick = { open = true }, modifier = modifier) {
        Text("${selectedCountry.flagEmoji} ${selectedCountry.callingCode}")
        ComposableSingletonsCountrySelector.dropDownIcon()
    }

    if (open) {
        // An empty query matches every country, because contains("") is true. "in" matches any
        // name or code containing "in" in any case, and "+9" matches calling codes containing
        // "+9".
        val matches = countries.filter {
            it.name.contains(query, ignoreCase = true) || it.code.contains(query, ignoreCase = true) ||
                it.callingCode.contains(query)
        }
        // confirmButton is empty because choosing happens by tapping a row, so there is no confirm
        // step.
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { open = false }, content = ComposableSingletonsCountrySelector.cancelLabel)
            },
            title = {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = ComposableSingletonsCountrySelector.searchPlaceholder,
                    leadingIcon = ComposableSingletonsCountrySelector.searchIcon,
                    singleLine = true,
                )
            },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    // Rows are keyed by country code, and LazyColumn needs each key to be unique
                    // within the list.
                    items(matches, key = { it.code }) { country ->
                        Text(
                            text = "${country.flagEmoji}  ${country.name} (${country.callingCode})",
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onCountrySelect(country)
                                    // Clearing the query means the next opening starts with the
                                    // full list, unlike a dismiss, which leaves the query in
                                    // place.
                                    query = ""
                                    open = false
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }
}
