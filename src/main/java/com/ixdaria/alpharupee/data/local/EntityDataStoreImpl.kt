/*
 * Persists EntitySaveResponse per mobile number as a JSON string in Settings, keyed by the trimmed
 * number.
 */
package com.ixdaria.alpharupee.data.local

import com.russhwolf.settings.ObservableSettings
import com.russhwolf.settings.Settings
import com.ixdaria.alpharupee.verification.data.dto.EntitySaveResponse
import kotlinx.serialization.json.Json

class EntityDataStoreImpl(
    private val settings: Settings,
    private val json: Json
) : EntityDataStore {

    private fun key(mobile: String) = "entityData:$mobile"

    override suspend fun save(mobile: String, response: EntitySaveResponse) {
        settings.putString(key(mobile.trim()), json.encodeToString(EntitySaveResponse.serializer(), response))
    }

    override suspend fun get(mobile: String): EntitySaveResponse? {
        return try {
            // Any failure while reading or decoding, such as stored JSON that no longer matches
            // the class, returns null, the same as a missing entry.
            val jsonString = settings.getStringOrNull(key(mobile.trim()))
            if (jsonString != null) {
                json.decodeFromString(EntitySaveResponse.serializer(), jsonString)
            } else {
                null
            }
        } catch (e: Throwable) {
            null
        }
    }

    override suspend fun clear(mobile: String) {
        settings.remove(key(mobile.trim()))
    }

    override suspend fun clearAll() {
        // Removal needs the key listing, so it only runs when the store is ObservableSettings;
        // otherwise nothing is cleared.
        if (settings is ObservableSettings) {
            val keysToRemove = settings.keys.filter { it.startsWith("entityData:") }
            keysToRemove.forEach { settings.remove(it) }
        }
    }
}
