/*
 * Holds one document image's identifiers, storage location, size and type, converted to and from
 * serialized form by kotlinx.serialization.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

/**
 * Only bucketName, path and source accept null; the other fields must hold values.
 */
@Serializable
data class AadhaarImageValue(
    val id: String,
    val bucketName: String?,
    val fileName: String,
    val fileSize: Int,
    val type: String,
    val path: String?,
    val source: String?,
    val dataType: String,
    val documentCheckListId: String
)
