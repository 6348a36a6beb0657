/*
 * Keeps the login session (mobile and token) plus permission and onboarding flags in Settings, and
 * mirrors the session in a StateFlow for observers. The flow is seeded from storage on
 * construction and changes only through setSession and clear. mobile(), token(), getToken() and
 * isLoggedIn() read Settings directly instead.
 */
package com.ixdaria.alpharupee.data.local

import com.russhwolf.settings.Settings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SessionStoreImpl(
    private val settings: Settings
) : SessionStore {

    /**
     * This property is initialized before the init block runs, so the log there sees the restored
     * value.
     */
    private val _state = MutableStateFlow(readFromStorage())

    init {
        println("SESSION_STORAGE: init - session restored: ${if (_state.value.token != null) "PRESENT" else "NULL"}")
    }

    private fun readFromStorage(): SessionState {
        val mobile = settings.getStringOrNull("session_mobile")
        val token = settings.getStringOrNull("session_token")
        println("SESSION_STORAGE: Initial read - mobile: $mobile, hasToken: ${token != null}")
        return SessionState(mobile, token)
    }

    override fun getToken(): String? = settings.getStringOrNull("session_token")

    override suspend fun mobile(): String? {
        val result = settings.getStringOrNull("session_mobile")
        println("SESSION_STORAGE: mobile() fresh read from settings: $result")
        return result
    }

    override suspend fun token(): String? {
        val result = settings.getStringOrNull("session_token")
        println("SESSION_STORAGE: token() fresh read from settings: ${if (result != null) "PRESENT" else "NULL"}")
        return result
    }

    override suspend fun isLoggedIn(): Boolean {
        // Checks only the token, unlike SessionState.isLoggedIn, which also needs a non-blank
        // mobile.
        val hasToken = !settings.getStringOrNull("session_token").isNullOrBlank()
        println("SESSION_STORAGE: isLoggedIn() check: $hasToken")
        return hasToken
    }

    override suspend fun setSession(mobile: String, token: String) {
        // Only the mobile is trimmed; the token is stored as passed. Settings is written before
        // the flow is updated.
        val cleanMobile = mobile.trim()
        println("SESSION_STORAGE: Writing session for: $cleanMobile")
        settings.putString("session_mobile", cleanMobile)
        settings.putString("session_token", token)
        _state.value = SessionState(cleanMobile, token)
    }

    override suspend fun clear() {
        println("SESSION_STORAGE: Clearing session data")
        settings.remove("session_mobile")
        settings.remove("session_token")
        // Also resets the permissions flag but leaves has_seen_onboarding in place, so onboarding
        // stays marked as seen across logins.
        settings.remove("permissions_completed")
        _state.value = SessionState(null, null)
    }

    override fun observe(): Flow<SessionState> = _state.asStateFlow()

    override suspend fun permissionsCompleted(): Boolean =
        settings.getBoolean("permissions_completed", false)

    override suspend fun setPermissionsCompleted(completed: Boolean) {
        settings.putBoolean("permissions_completed", completed)
    }

    override suspend fun hasSeenOnboarding(): Boolean =
        settings.getBoolean("has_seen_onboarding", false)

    override suspend fun setHasSeenOnboarding(seen: Boolean) {
        settings.putBoolean("has_seen_onboarding", seen)
    }
}
