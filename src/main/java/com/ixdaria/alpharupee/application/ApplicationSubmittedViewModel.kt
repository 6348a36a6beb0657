package com.ixdaria.alpharupee.application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixdaria.alpharupee.di.AppModule
import com.ixdaria.alpharupee.verification.data.dto.ApplicationDecision
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import com.ixdaria.alpharupee.verification.data.dto.toDecision

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Screen logic after the application is submitted: fetches the application
 * status and decides which screen comes next.
 */
class ApplicationSubmittedViewModel(
    private val repository: ApplicationRepository = AppModule.applicationRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(ApplicationSubmittedUiState())
    val state: StateFlow<ApplicationSubmittedUiState> = _state.asStateFlow()

    /**
     * Default rendezvous channel: each event goes to one collector once and is not replayed; send
     * suspends until collected.
     */
    private val _events = Channel<ApplicationSubmittedEvent>()
    val events: Flow<ApplicationSubmittedEvent> = _events.receiveAsFlow()
    
    /**
     * Call this when the submission screen first appears.
     * Keeps the screen shown for at least 2 seconds while fetching the latest status.
     */
    fun onScreenShown() = viewModelScope.launch {
        // Minimum 2-second display timer
        val minDisplay = launch { delay(2_000) }
        
        // The fetch runs alongside the timer, so the wait is the longer of the two: a 500 ms fetch
        // still waits 2 s.
        val result = repository.fetchApplicationStatus()
        // Joining before handling keeps navigation from firing before the 2 seconds pass.
        minDisplay.join()
        handleFetchResult(result)
    }

    // ── Refresh action ────────────────────────────────────────────────────────

    fun onRefreshClicked() = viewModelScope.launch {
        // Refresh skips the minimum display timer and navigates as soon as the fetch ends.
        _state.update { it.copy(isLoading = true, error = null) }
        handleFetchResult(repository.fetchApplicationStatus())
    }

    /**
     * Every outcome, success or failure, sends exactly one navigation event.
     */
    private suspend fun handleFetchResult(result: Result<EntitySaveResponse>) {
        result.fold(
            onSuccess = { response ->
                when (val decision = response.toDecision(AppModule.json)) {
                    // ACTIVE goes to the same screen as APPROVED.
                    ApplicationDecision.APPROVED, ApplicationDecision.ACTIVE -> {
                        _events.send(ApplicationSubmittedEvent.NavigateTo("APPROVED"))
                    }
                    ApplicationDecision.REJECTED -> {
                        _events.send(ApplicationSubmittedEvent.NavigateTo("REJECTED"))
                    }
                    ApplicationDecision.PENDING -> {
                        // Decision still pending: move to the dashboard
                        _events.send(ApplicationSubmittedEvent.NavigateTo("DASHBOARD"))
                    }
                }
            },
            onFailure = { _ ->
                // If the fetch fails, go to the dashboard as for a pending decision
                // so the user isn't stuck on the submitted screen
                _events.send(ApplicationSubmittedEvent.NavigateTo("DASHBOARD"))
            }
        )
    }
}
