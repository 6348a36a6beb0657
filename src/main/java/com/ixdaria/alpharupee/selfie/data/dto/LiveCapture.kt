/*
 * Serializable wrapper that places a selfie section under the JSON key selfie.
 */
package com.ixdaria.alpharupee.selfie.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveCapture(
    val selfie: SelfieSection
)
