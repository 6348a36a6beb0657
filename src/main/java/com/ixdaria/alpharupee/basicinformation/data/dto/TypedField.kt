/*
 * Serializable typed value holding a type tag, an optional value and a PII flag.
 */
package com.ixdaria.alpharupee.basicinformation.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TypedField(val dataType: String, val value: String? = null, val piiData: Boolean = false)
