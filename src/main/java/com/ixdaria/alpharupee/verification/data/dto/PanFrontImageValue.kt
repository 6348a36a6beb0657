/*
 * Holds metadata for one stored file, such as its name, size, type and optional bucket, path and
 * source.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

/**
 * Nullable properties have no defaults, so decoding still expects their keys unless the Json
 * configuration relaxes this.
 */
@Serializable
data class PanFrontImageValue(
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
