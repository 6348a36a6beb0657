/*
 * Holds a serializable decision result: decision, reason and a loan amount kept as raw JSON, so it
 * can arrive as a string or number.
 */
package com.ixdaria.alpharupee.credeau

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class CredeauData(
    val decision: String? = null,
    val decisionReason: String? = null,
    val loanAmount: JsonElement? = null
) {
    /**
     * Returns the primitive's text, so 5000 and "5000" both give "5000"; jsonPrimitive throws for
     * an object or array.
     */
    val loanAmountString: String?
        get() = loanAmount?.jsonPrimitive?.content
}
