/*
 * Models one document entry with a required id, type, name and issuer, plus optional file and
 * identity details.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

/**
 * Keys serialize under these snake_case property names, and missing optional keys decode as null.
 */
@Serializable
data class DigiLockerDocument(
    val doc_id: String,
    val doc_type: String,
    val doc_name: String,
    val issuer: String,
    val description: String? = null,
    val file_size: Long? = null,
    val mime_type: String? = null,
    val download_url: String? = null,

    val full_name: String? = null,
    val dob: String? = null,
    val address: String? = null,
    val masked_aadhaar: String? = null
)
