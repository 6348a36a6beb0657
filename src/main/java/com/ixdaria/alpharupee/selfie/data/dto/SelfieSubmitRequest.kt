/*
 * Top-level submit body; once serialized, the selfie field sits at liveCapture.selfie.selfie.
 */
package com.ixdaria.alpharupee.selfie.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SelfieSubmitRequest(
    val liveCapture: LiveCapture
)
