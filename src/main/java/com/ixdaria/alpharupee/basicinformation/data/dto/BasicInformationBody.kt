/*
 * Groups the reference, financial-intent, identity and address sections into one
 * kotlinx.serialization type, where all four properties are required and non-null.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class BasicInformationBody(
    val referenceDetails: ReferenceDetails,
    val financialIntent: FinancialIntent,
    val personalIdentity: PersonalIdentity,
    val residentialAddress: ResidentialAddress
)
