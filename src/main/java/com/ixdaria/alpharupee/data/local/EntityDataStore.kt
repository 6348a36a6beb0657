package com.ixdaria.alpharupee.data.local

import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse

/**
 * Per-mobile store of EntitySaveResponse. EntityDataStoreImpl trims the mobile, so padded and
 * unpadded numbers share one entry.
 */
interface EntityDataStore {
    /** Save EntitySaveResponse for a mobile number (overwrites existing). */
    suspend fun save(mobile: String, response: EntitySaveResponse)

    /** Get EntitySaveResponse for a mobile number, or null if not found. */
    suspend fun get(mobile: String): EntitySaveResponse?

    /** Clear EntitySaveResponse for a mobile number. */
    suspend fun clear(mobile: String)

    /** Clear all stored EntitySaveResponses. */
    suspend fun clearAll()
}
