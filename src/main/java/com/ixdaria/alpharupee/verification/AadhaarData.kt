/*
 * Serializable record of a client id, XML URL, DigiLocker metadata and Aadhaar XML data.
 */
package com.ixdaria.alpharupee.verification

import kotlinx.serialization.Serializable

@Serializable
data class AadhaarData(
    val client_id: String,
    val digilocker_metadata: DigilockerMetadata,
    val aadhaar_xml_data: AadhaarXmlData,
    val xml_url: String
)
