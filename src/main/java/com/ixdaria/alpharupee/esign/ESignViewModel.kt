/*
 * Runs the eSign flow. onSignClick asks the repository to start signing and puts the returned URL
 * and request id into uiState for the UI to show. When a redirect matches a completion pattern,
 * onUrlRedirect calls onSigningCompleteConfirmed. That method fetches the signed document, checks
 * its codes, and only then approves the application task. Success is emitted once as GotoFundSent
 * on events, failures become errorMessage, and isLoading keeps the two network flows from
 * overlapping.
 */
package com.ixdaria.alpharupee.esign

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.core.NotificationService
import com.ixdaria.alpharupee.di.AppModule
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * The defaults come from AppModule, so the class can be built without arguments while other
 * instances can still be passed in.
 */
class ESignViewModel(
    private val appRepository: ApplicationRepository = AppModule.applicationRepository,
    private val notificationService: NotificationService = AppModule.notificationService
) : ViewModel() {
    private val _uiState = MutableStateFlow(ESignUiState())
    val uiState: StateFlow<ESignUiState> = _uiState.asStateFlow()

    /**
     * A BUFFERED channel holds events while nothing is collecting, and receiveAsFlow hands each
     * event to a single collector.
     */
    private val _events = Channel<ESignEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()

    fun onSignClick() {
        println("ESIGN_VM: onSignClick called")
        // Taps are ignored during a request and once a URL exists. signingUrl returns to null only
        // through onCancelSigning or a failed verification.
        if (_uiState.value.isLoading || _uiState.value.signingUrl != null) return

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            val result = appRepository.initiateESign()
            result.onSuccess { response ->
                val url = response.signingUrl
                // A successful response with a null or blank URL is handled as an error, not as a
                // session.
                if (!url.isNullOrBlank()) {
                    println("ESIGN_VM: initiateESign success, opening signing URL")
                    _uiState.update {
                        it.copy(isLoading = false, signingUrl = url, eSignRequestId = response.id)
                    }
                } else {
                    println("ESIGN_VM: initiateESign returned no signing URL")
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Signing link not available. Please try again."
                        )
                    }
                }
            }.onFailure { error ->
                println("ESIGN_VM: initiateESign failed: ${error.message}")
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = error.message ?: "Failed to start eSign")
                }
            }
        }
    }

    fun onUrlRedirect(url: String) {
        println("ESIGN_VM: Redirect detected: $url")
        // Check for completion variations
        val isComplete = url.contains("example.com") || url.contains("state=test")
        
        // Any URL that contains either substring anywhere, including its query string, counts as
        // completion. All other redirects are ignored.
        if (isComplete) {
            println("ESIGN_VM: Completion URL detected, confirming signature...")
            onSigningCompleteConfirmed()
        }
    }

    fun onSigningCompleteConfirmed() {
        println("ESIGN_VM: onSigningCompleteConfirmed called")
        // Returning while loading stops repeated completion redirects from starting a second
        // verification.
        if (_uiState.value.isLoading) return

        viewModelScope.launch {
            try {
                _uiState.update { it.copy(isLoading = true, errorMessage = null) }
                
                // 1. Fetch and verify the Signed Document
                val docResult = appRepository.fetchSignedDocument()
                // A failed fetch gives null and so false. Both codes are compared as strings, so
                // "200" with "success" passes, while "200" with "pending" fails.
                val isVerified = docResult.getOrNull()?.let { response ->
                    response.status_code == "200" && response.message_code == "success"
                } ?: false

                if (isVerified) {
                    // 2. Only if verified, call the Approve API
                    val approveResult = appRepository.approveApplicationTask()
                    if (approveResult.isSuccess) {
                        println("ESIGN_VM: Approval success, sending event")
                        _events.send(ESignEvent.GotoFundSent)
                    } else {
                        val errorMsg = approveResult.exceptionOrNull()?.message ?: "Approval failed"
                        println("ESIGN_VM: Approval failed: $errorMsg")
                        // signingUrl is kept here, so onSignClick stays blocked and only another
                        // completion confirmation retries approval.
                        _uiState.update { it.copy(errorMessage = errorMsg) }
                    }
                } else {
                    println("ESIGN_VM: Document verification failed")
                    notificationService.showSnackbar("e sign failed plese try again")
                    // Clearing signingUrl lets onSignClick start a new signing session.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "e sign failed plese try again",
                            signingUrl = null
                        )
                    }
                }
            } catch (e: Exception) {
                val errorMsg = e.message ?: "Unexpected error"
                println("ESIGN_VM: Exception: $errorMsg")
                _uiState.update { it.copy(errorMessage = errorMsg) }
            } finally {
                // Runs after every path, including exceptions and the sent event, so isLoading
                // always ends false.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    fun onCancelSigning() {
        // isLoading is left as it is, so an in-flight request still finishes and updates state.
        _uiState.update { it.copy(errorMessage = null, signingUrl = null, eSignRequestId = null) }
    }

    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }
}
