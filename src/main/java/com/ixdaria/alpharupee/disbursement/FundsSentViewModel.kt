/*
 * Loads the current entity once at construction and turns its JSON into the amount and bank
 * account shown after funds are sent. loadData drives the flow: it raises isLoading, asks the
 * repository for the entity, derives the amount through extractLoanAmount and the account through
 * getStringValue, then publishes both with isLoading cleared.
 */
package com.ixdaria.alpharupee.disbursement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class FundsSentViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FundsSentUiState())
    val uiState: StateFlow<FundsSentUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    fun loadData() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val response = repository.currentEntity()
            // A null response only clears isLoading, so amount and accountNumber keep their
            // previous or default values.
            if (response != null) {
                val amount = extractLoanAmount(response) ?: "0"

                val account = response.data?.let {
                    getStringValue(it, "alrpBankAccount", "alrpBankAccount", "bankAccount", "account_number", "value")
                } ?: ""

                _uiState.update { it.copy(amount = amount, accountNumber = account, isLoading = false) }
            } else {
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Prefers sanctioned minus processing fees when both parse as Int, so 50000 and 2000 give
     * "48000". It falls back to sanctioned alone when fees are absent or not an integer. Only when
     * sanctioned itself is missing or not an integer (such as "50000.50") does it use the credeau
     * loanAmount.
     */
    private fun extractLoanAmount(response: EntitySaveResponse): String? {
        val data = response.data ?: return null
        val sanctioned = getStringValue(data, "alrpLoanDetails", "alrpLoanDetails", "loanDetails", "sanctioned_amount", "value")
            ?.toIntOrNull()
        val processingFees = getStringValue(data, "alrpLoanDetails", "alrpLoanDetails", "loanDetails", "processing_fees", "value")
            ?.toIntOrNull()

        if (sanctioned != null && processingFees != null) {
            return (sanctioned - processingFees).toString()
        }
        if (sanctioned != null) return sanctioned.toString()

        // This fallback is returned as stored text, without the integer parse applied above.
        return getStringValue(data, "credeau", "loanAmount")
    }

    // Follows all keys but the last through nested objects, then returns the trimmed, non-blank primitive at the last key
    // (a JSON null gives null, not "null").
    private fun getStringValue(obj: JsonObject, vararg path: String): String? {
        var current: JsonObject = obj
        // A missing or non-object key anywhere along the way ends the lookup with null.
        path.dropLast(1).forEach { key ->
            current = current[key] as? JsonObject ?: return null
        }
        return current[path.last()]?.takeIf { it !is JsonNull }?.jsonPrimitive?.content?.trim()?.takeIf { it.isNotBlank() }
    }
}
