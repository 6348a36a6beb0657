/*
 * Serializable record describing an uploaded file, with optional storage location, source and
 * coordinates.
 */
package com.ixdaria.alpharupee.network

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be absent when decoding.
 */
@Serializable
data class UploadedFile(
    val id: String,
    val bucketName: String? = null,
    val fileName: String,
    val fileSize: Long,
    val type: String,
    val path: String? = null,
    val source: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null
)
