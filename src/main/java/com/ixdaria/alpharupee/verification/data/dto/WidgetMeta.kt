/*
 * Serializable record holding a required integer entity version and a required widget status
 * string.
 */
package com.ixdaria.alpharupee.verification.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class WidgetMeta(
    val entityVersion: Int,
    val widgetStatus: String
)
