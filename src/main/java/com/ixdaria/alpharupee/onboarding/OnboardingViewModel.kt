/*
 * Holds onboarding screen state in a StateFlow for the UI. Continuing saves the seen-onboarding
 * flag through SessionStore, and step updates replace the state with a changed copy.
 */
package com.ixdaria.alpharupee.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.data.local.SessionStore
import com.ixdaria.alpharupee.di.AppModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingViewModel(
    private val sessionStore: SessionStore = AppModule.sessionStore
) : ViewModel() {
    /**
     * Only this class writes the mutable flow; observers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(OnboardingUiState())
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    fun onContinueClick() {
        // Remembered so the next start goes straight to sign-in (DefaultRootComponent's Splash).
        viewModelScope.launch { sessionStore.setHasSeenOnboarding(true) }
    }

    fun updateStepCompletion(stepIndex: Int, isCompleted: Boolean) {
        val currentSteps = _uiState.value.steps.toMutableList()
        // An index outside the list, such as 4 or -1 with the four default steps, is ignored
        // without error.
        if (stepIndex in currentSteps.indices) {
            currentSteps[stepIndex] = currentSteps[stepIndex].copy(isCompleted = isCompleted)
            // Assigning a new state object makes the StateFlow emit, but an unchanged flag gives
            // an equal state that is not re-emitted.
            _uiState.value = _uiState.value.copy(
                steps = currentSteps
            )
        }
    }
}
