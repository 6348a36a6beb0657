/*
 * Holds a verification initialize response in which every field may be absent, and its helper
 * methods pick each value from the top level or from nested vendor objects in a fixed order of
 * fallbacks.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class DigiBoostInitializeResponse(
    val id: String? = null,
    val entityType: String? = null,
    val entityValueType: String? = null,
    val vendor: String? = null,
    val status: String? = null,
    val clientId: String? = null,
    val ekycUrl: String? = null,
    val initializeData: DigiBoostInitializeData? = null,
    val vendorResponse: DigiBoostVendorResponse? = null,
    val vendorData: DigiBoostVendorData? = null,
    val message: String? = null
) {
    // falls back to the data nested in vendorResponse
    fun getSdkData(): DigiBoostInitializeData? {
        val initData = initializeData ?: vendorResponse?.data
        if (initData != null) return initData
        return null
    }

    fun getEffectiveClientId(): String? {
        // A top-level clientId wins; otherwise the SDK data's client_id is used, then vendorData's
        // clientId.
        if (clientId != null) return clientId
        return getSdkData()?.client_id ?: vendorData?.clientId
    }

    fun getSuccessStatus(): Boolean {
        // vendorData's flag takes precedence, and when neither flag is present the result is false
        // rather than null.
        return vendorData?.successStatus ?: vendorResponse?.success ?: false
    }

    fun getResponseMessage(): String? {
        return message ?: vendorResponse?.message
    }
}
