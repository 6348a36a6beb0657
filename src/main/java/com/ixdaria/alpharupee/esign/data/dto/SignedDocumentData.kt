/*
 * Serializable holder for an optional url; a missing url field decodes to null.
 */
package com.ixdaria.alpharupee.esign.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignedDocumentData(val url: String? = null)
