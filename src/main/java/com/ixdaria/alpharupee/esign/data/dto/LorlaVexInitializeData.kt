package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

// ── Response: Initialize ──────────────────────────────────────────────────────

@Serializable
data class LorlaVexInitializeData(
    val token: String? = null,
    val client_id: String? = null,
    val url: String? = null
)
