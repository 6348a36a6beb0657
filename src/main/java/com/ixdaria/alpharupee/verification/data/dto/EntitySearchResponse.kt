/*
 * Search result wrapper, where a missing content field decodes to an empty list.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class EntitySearchResponse(val content: List<EntitySaveResponse> = emptyList())
