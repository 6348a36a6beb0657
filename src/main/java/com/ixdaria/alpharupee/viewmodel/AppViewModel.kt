/*
 * Offers a read-only state flow and a logout action that runs the repository's session and cache
 * clearing on the view model's coroutine scope.
 */
package com.ixdaria.alpharupee.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixdaria.alpharupee.application.ApplicationRepository
import com.ixdaria.alpharupee.di.AppModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The default lets the view model be built without arguments, while callers can pass another
 * repository.
 */
class AppViewModel(
    private val appRepository: ApplicationRepository = AppModule.applicationRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AppUiState())
    val uiState: StateFlow<AppUiState> = _uiState.asStateFlow()

    fun logout() {
        // Returns at once; the launched work is cancelled if the view model is cleared first.
        viewModelScope.launch {
            appRepository.clearSessionAndCachedApplication()
        }
    }
}
