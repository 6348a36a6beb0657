/*
 * Models the server's reply to starting an e-sign request, decoded with kotlinx.serialization;
 * defaults let missing keys decode as null or an empty list.
 */
package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ESignInitiateResponse(
    val id: String? = null,
    val entityId: String? = null,
    val entityType: String? = null,
    val entityValue: String? = null,
    val documentName: String? = null,
    val documentNames: List<String> = emptyList(),
    val status: String? = null,
    val rawFileId: Int? = null,
    val rawFileName: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val lorlaVexInitializeResponseDTO: LorlaVexInitializeResponseDTO? = null
) {
    /**
     * Yields null if the nested response, its data or url is absent, so callers must handle no
     * link.
     */
    val signingUrl: String? get() = lorlaVexInitializeResponseDTO?.data?.url
}
