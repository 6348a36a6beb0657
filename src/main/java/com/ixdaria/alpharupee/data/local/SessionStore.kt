package com.ixdaria.alpharupee.data.local

import kotlinx.coroutines.flow.Flow

interface SessionStore {
    suspend fun setSession(mobile: String, token: String)
    suspend fun clear()

    suspend fun mobile(): String?
    fun getToken(): String?          // sync
    suspend fun token(): String?     // suspend - fresh read
    suspend fun isLoggedIn(): Boolean

    fun observe(): Flow<SessionState>

    /**
     * In SessionStoreImpl, clear() also resets this flag to false.
     */
    suspend fun permissionsCompleted(): Boolean
    suspend fun setPermissionsCompleted(completed: Boolean)

    /** Whether onboarding was continued on this device; clear() keeps it. */
    suspend fun hasSeenOnboarding(): Boolean
    suspend fun setHasSeenOnboarding(seen: Boolean)
}
