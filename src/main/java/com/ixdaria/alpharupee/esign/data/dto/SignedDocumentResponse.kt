package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

// ── Response: Signed document status ─────────────────────────────────────────

@Serializable
data class SignedDocumentResponse(
    val data: SignedDocumentData? = null,
    val status_code: String? = null,
    val message_code: String? = null,
    val message: String? = null,
    val success: Boolean? = null
)
