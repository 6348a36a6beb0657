/*
 * Serializable request body that wraps the ESignDocument list under a documents field.
 */
package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ESignInitiateRequest(val documents: List<ESignDocument>)
