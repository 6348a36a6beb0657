/*
 * Holds optional vendor results, and absent JSON keys decode to null.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiBoostVendorData(
    val clientId: String? = null,
    val successStatus: Boolean? = null
)
