/*
 * Nests a BasicInformationBody under the single serialized field basicInformation.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class BasicInformationSubmitRequest(
    val basicInformation: BasicInformationBody
)
